// Stand-in for the Paper server: loads a plugin, holds what it calls and runs the console's lines.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.permissions.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

public class Server {

    private final File folder;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("console");
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long tick;

    // A delay under one tick waits for the next tick; a period under one runs the task once.
    private final BukkitScheduler scheduler = (plugin, task, delay, period) -> {
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(delay, 1), period);
        tasks.add(scheduled);
        return scheduled;
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        JavaPlugin plugin = server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        // One thread runs the ticks and the typed lines, so the plugin sees them one at a time.
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.equals("stop"))
                .forEach(line -> thread.execute(() -> server.runConsoleLine(line)));
        thread.submit(() -> plugin.setEnabled(false)).get();
        System.exit(0);
    }

    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        description.getPermissions().forEach((name, keys) ->
                pluginManager.addPermission(new Permission(name, PermissionDefault.valueOf(keys.get("default").toString().toUpperCase().replace(' ', '_')))));
        description.getCommands().forEach((name, keys) -> {
            // Only the aliases key is read, so a permission or usage set for the command is
            // enforced by a server but not by this stub.
            PluginCommand command = new PluginCommand(name);
            commands.put(name.toLowerCase(), command);
            if (keys.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
            }
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugin.setEnabled(true);
        return plugin;
    }

    public void runConsoleLine(String line) {
        String[] words = line.trim().split(" +");
        String command = line.substring(line.indexOf('/') + 1);
        // "NAME /COMMAND" names the player first, the other lines second.
        boolean typed = words.length > 1 && words[1].startsWith("/");
        Player player = words.length > 1 ? getPlayerExact(words[typed ? 0 : 1]) : null;
        if (line.startsWith("/")) {
            dispatch(console, command);
        } else if (words[0].equals("join") && words.length > 1) {
            players.put(words[1].toLowerCase(), new Player(words[1], words.length > 4 ? at(words) : new Location(world, 0, 64, 0)));
        } else if (player == null) {
            System.out.println("No online player in: " + line);
        } else {
            switch (typed ? "typed" : words[0]) {
                case "typed" -> dispatch(player, command);
                case "tab" -> System.out.println("[tab " + player.getName() + "] " + String.join(", ", tabComplete(player, command)));
                case "quit" -> players.remove(words[1].toLowerCase());
                case "move" -> player.setLocation(at(words));
                case "op" -> player.setOp(true);
                case "perm" -> player.setPermission(words[2], Boolean.parseBoolean(words[3]));
                default -> System.out.println("Unknown console line: " + line);
            }
        }
    }

    private Location at(String[] words) {
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            // The executor's boolean result is dropped, while a real server sends the command's
            // usage message when it is false.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // A trailing space starts an empty argument.
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick() {
        tick++;
        for (BukkitTask task : tasks) {
            if (task.tick(tick)) {
                tasks.remove(task);
            }
        }
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
