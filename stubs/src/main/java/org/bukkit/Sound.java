// Stand-in for the Paper API.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_PLING, ENTITY_VILLAGER_NO }
