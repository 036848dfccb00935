// Stand-in for the Paper API: registered permissions.
package org.bukkit.plugin;

import java.util.*;

import org.bukkit.permissions.Permission;

public class PluginManager {

    private final Map<String, Permission> permissions = new HashMap<>();

    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    public void addPermission(Permission permission) {
        // Replaces a same-named permission; Bukkit throws instead.
        permissions.put(permission.getName(), permission);
    }
}
