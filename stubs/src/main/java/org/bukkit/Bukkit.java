// Stand-in for the Paper API: static access to the running stand-in server.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static String getName() {
        return "Paper stand-in";
    }

    public static String getVersion() {
        return "1.0";
    }

    /**
     * Always false here, while a real server reports its own online-mode setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }
}
