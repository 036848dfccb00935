/*
 * Plugin entry point. On enable it writes the default config if none exists, starts metrics,
 * registers a permission node for each custom-delays group, and sets one shared CommandManager as
 * executor and tab completer for the listed commands.
 */
package site.torsalio.TomTPA;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

import org.bstats.bukkit.Metrics;

@SuppressWarnings("deprecation")
public final class TomTPA extends JavaPlugin {

    @Override
    public void onEnable() {
        // Runs before registerCustomPermissions so the custom-delays section can be read.
        saveDefaultConfig();

        // Start metrics reporting
        int pluginId = 33790;
        new Metrics(this, pluginId);

        registerCustomPermissions();

        // A single instance serves every command, so all of them share one pendingRequests map.
        CommandManager manager = new CommandManager(this);

        String[] commands = {"tpa", "tpahere", "tpaccept", "tpadecline", "tomtpa"};
        for (String cmd : commands) {
            PluginCommand command = getCommand(cmd);
            // A command missing from plugin.yml returns null and is skipped.
            if (command != null) {
                command.setExecutor(manager);
                command.setTabCompleter(manager);
            }
        }
    }

    public void registerCustomPermissions() {
        ConfigurationSection customDelays = getConfig().getConfigurationSection("custom-delays");
        if (customDelays != null) {
            for (String group : customDelays.getKeys(false)) {
                String permNode = "tomtpa." + group;

                // Nodes already registered are left as they are. PermissionDefault.FALSE means no
                // one, ops included, has the node unless it is granted.
                if (getServer().getPluginManager().getPermission(permNode) == null) {
                    getServer().getPluginManager().addPermission(new Permission(permNode, PermissionDefault.FALSE));
                }
            }
        }
    }

    @Override
    public void onDisable() {
    }
}
