// Stand-in for the Paper API: a player, played from the stand-in server's console.
package org.bukkit.entity;

import java.util.*;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player extends CommandSender {

    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private boolean op;

    public Player(String name, Location location) {
        super(name);
        this.location = location;
    }

    // The same name keeps the same UUID across joins, as an account does.
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(getName().getBytes());
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(getName()) == this;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    // A permission set on the player wins, then a registered permission's default, then op.
    @Override
    public boolean hasPermission(String name) {
        Permission registered = Bukkit.getServer().getPluginManager().getPermission(name);
        return permissions.getOrDefault(name, registered == null ? op : registered.getDefault().getValue(op));
    }

    public void sendActionBar(Component message) {
        receive("[action bar " + getName() + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the sound is recorded.
        receive("[sound " + getName() + "] " + sound);
    }

    public CompletableFuture<Boolean> teleportAsync(Location location) {
        // Moves at once and returns a completed future; on Paper the future may finish on a later
        // tick.
        this.location = location.clone();
        receive("[teleport " + getName() + "] " + location);
        return CompletableFuture.completedFuture(true);
    }
}
