/*
 * Handles player-to-player teleport requests: /tpa and /tpahere store a pending request under the
 * target's UUID, and /tpaccept or /tpadecline later take it out of the map. Accepting decides who
 * moves from the request type, gets a delay from permissions and config, and then either teleports
 * at once or runs a one-second countdown task. The countdown stops if the moving player leaves
 * their block or either player goes offline. The class also provides tab completion and an admin
 * reload that rereads the config and re-registers the custom-delay permission nodes through the
 * plugin.
 */
package site.torsalio.TomTPA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class CommandManager implements CommandExecutor, TabCompleter {

    /**
     * Owning plugin, used to read the config, register permission nodes and schedule the countdown
     * task.
     */
    private final TomTPA plugin;

    /**
     * NORMAL moves the requester to the target, while HERE moves the target to the requester, as
     * chosen in handleAccept.
     */
    public enum RequestType { NORMAL, HERE }

    public record TpaRequest(UUID requesterId, RequestType type) {
    }

    /**
     * Keyed by target UUID, so each target holds at most one request at a time. Entries leave only
     * through accept or decline.
     */
    private final Map<UUID, TpaRequest> pendingRequests = new HashMap<>();
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public CommandManager(TomTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // getName gives the registered command name rather than the alias typed, so dispatch
        // compares against registered names.
        String cmd = command.getName().toLowerCase();

        // This branch comes before the Player check, so the console can also reload.
        if (cmd.equals("tomtpa") || cmd.equals("tt")) {
            if (!sender.hasPermission("tomtpa.admin")) {
                sender.sendMessage(miniMessage.deserialize("<red>You lack the required permission to use this command.</red>"));
                return true;
            }

            if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
                // The config is reloaded before permissions are registered because
                // registerCustomPermissions reads the custom-delays section from it.
                plugin.reloadConfig();
                plugin.registerCustomPermissions();
                sender.sendMessage(miniMessage.deserialize("<green>TomTPA configuration reloaded successfully!</green>"));
            } else {
                sender.sendMessage(miniMessage.deserialize("<gray>Usage: </gray><yellow>/tomtpa reload</yellow>"));
            }
            return true;
        }

        // Every command below needs a Player as either requester or target.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can execute teleportation commands.");
            return true;
        }

        switch (cmd) {
            case "tpa" -> {
                if (!player.hasPermission("tomtpa.use")) {
                    player.sendMessage(miniMessage.deserialize("<red>You lack the required permission to use /tpa.</red>"));
                    return true;
                }
                handleTpa(player, args, RequestType.NORMAL);
            }
            case "tpahere" -> {
                if (!player.hasPermission("tomtpa.here")) {
                    player.sendMessage(miniMessage.deserialize("<red>You lack the required permission to use /tpahere.</red>"));
                    return true;
                }
                handleTpa(player, args, RequestType.HERE);
            }
            case "tpaccept" -> {
                if (!player.hasPermission("tomtpa.accept")) {
                    player.sendMessage(miniMessage.deserialize("<red>You lack the required permission to use /tpaccept.</red>"));
                    return true;
                }
                handleAccept(player);
            }
            case "tpadecline" -> {
                if (!player.hasPermission("tomtpa.decline")) {
                    player.sendMessage(miniMessage.deserialize("<red>You lack the required permission to use /tpadecline.</red>"));
                    return true;
                }
                handleDecline(player);
            }
        }
        // Returning true in every case stops Bukkit from printing the usage text from plugin.yml.
        return true;
    }

    private void handleTpa(Player player, String[] args, RequestType type) {
        if (args.length == 0) {
            String commandName = (type == RequestType.NORMAL) ? "tpa" : "tpahere";
            player.sendMessage(miniMessage.deserialize("<red>Usage: </red><gray>/" + commandName + " <player></gray>"));
            return;
        }

        // Only an exact name match finds the player; a partial name returns null.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(miniMessage.deserialize("<red>Player not found or currently offline.</red>"));
            return;
        }

        if (target.equals(player)) {
            player.sendMessage(miniMessage.deserialize("<red>You cannot send a teleport request to yourself.</red>"));
            return;
        }

        // put replaces any earlier request to this target. For example, if A and then B send to C,
        // only B's request remains for C to accept.
        pendingRequests.put(target.getUniqueId(), new TpaRequest(player.getUniqueId(), type));

        String actionMessageStr = (type == RequestType.NORMAL)
                ? "<blue>" + player.getName() + "</blue> <gray>has sent you a teleport request!</gray>"
                : "<blue>" + player.getName() + "</blue> <gray>has requested you to teleport to them!</gray>";

        player.sendMessage(miniMessage.deserialize("<green>Teleport request sent to </green><blue>" + target.getName() + "</blue><gray>.</gray>"));

        String requestMessage = (type == RequestType.NORMAL)
                ? "<blue>" + player.getName() + "</blue> <gray>has sent you a teleport request.</gray>"
                : "<blue>" + player.getName() + "</blue> <gray>has requested you to teleport to them.</gray>";

        target.sendMessage(miniMessage.deserialize(requestMessage));
        // The click events run /tpaccept or /tpadecline as the target, which leads into
        // handleAccept or handleDecline.
        target.sendMessage(miniMessage.deserialize("<click:run_command:'/tpaccept'><green><b>[Accept]</b></green></click> <gray>|</gray> <click:run_command:'/tpadecline'><red><b>[Decline]</b></red></click>"));

        target.sendActionBar(miniMessage.deserialize(actionMessageStr));
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
    }

    /**
     * Plays a high-pitched pling (pitch 2.0) to both players. It spawns portal particles one block
     * above loc and cloud particles just above the ground there, and uses clones so the caller's
     * Location is not changed.
     */
    private void playTeleportEffects(Location loc, Player player1, Player player2) {
        player1.playSound(loc, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
        player2.playSound(loc, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);

        if (loc.getWorld() != null) {
            loc.getWorld().spawnParticle(Particle.PORTAL, loc.clone().add(0, 1, 0), 60, 0.5, 1.0, 0.5);
            loc.getWorld().spawnParticle(Particle.CLOUD, loc.clone().add(0, 0.2, 0), 20, 0.3, 0.1, 0.3, 0.05);
        }
    }

    private void handleAccept(Player target) {
        // remove consumes the request even if the requester turns out to be offline, so a stale
        // request cannot be accepted twice.
        TpaRequest request = pendingRequests.remove(target.getUniqueId());

        if (request == null) {
            target.sendMessage(miniMessage.deserialize("<red>You have no pending teleport requests.</red>"));
            return;
        }

        // A lookup by UUID returns null once the requester has gone offline.
        Player requester = Bukkit.getPlayer(request.requesterId());
        if (requester == null) {
            target.sendMessage(miniMessage.deserialize("<red>The player who sent the request is no longer online.</red>"));
            return;
        }

        target.sendMessage(miniMessage.deserialize("<green>Accepted teleport request from </green><blue>" + requester.getName() + "</blue><gray>.</gray>"));
        requester.sendMessage(miniMessage.deserialize("<blue>" + target.getName() + "</blue> <green>accepted your teleport request.</green>"));

        Player playerToTeleport = (request.type() == RequestType.NORMAL) ? requester : target;
        Player destinationPlayer = (request.type() == RequestType.NORMAL) ? target : requester;

        // The delay comes from the moving player's permissions, not the accepter's.
        int delay = getTeleportDelay(playerToTeleport);

        // A delay of zero, for example from the bypass permission, or a negative configured delay
        // both teleport at once.
        if (delay <= 0) {
            playerToTeleport.teleportAsync(destinationPlayer.getLocation());
            playerToTeleport.sendMessage(miniMessage.deserialize("<green>Teleporting instantly...</green>"));
            playTeleportEffects(destinationPlayer.getLocation(), playerToTeleport, destinationPlayer);
            return;
        }

        // A copy of the start position is taken so that later block comparisons are measured
        // against where the countdown began.
        Location startLocation = playerToTeleport.getLocation().clone();

        // The task runs at once and then every 20 ticks. With delay 3 it shows 3, 2 and 1 on ticks
        // 0, 20 and 40, and teleports on tick 60.
        new BukkitRunnable() {
            int secondsLeft = delay;

            @Override
            public void run() {
                // If either player logs off, the task ends without sending any message.
                if (!playerToTeleport.isOnline() || !destinationPlayer.isOnline()) {
                    cancel();
                    return;
                }

                Location currentLoc = playerToTeleport.getLocation();
                // Only block coordinates are compared, so turning the head or moving within the
                // same block does not cancel.
                if (currentLoc.getBlockX() != startLocation.getBlockX() ||
                        currentLoc.getBlockY() != startLocation.getBlockY() ||
                        currentLoc.getBlockZ() != startLocation.getBlockZ()) {

                    playerToTeleport.sendMessage(miniMessage.deserialize("<red>Teleport cancelled because you moved!</red>"));
                    // Clears the countdown number from the action bar.
                    playerToTeleport.sendActionBar(Component.empty());
                    playerToTeleport.playSound(playerToTeleport.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);

                    destinationPlayer.sendMessage(miniMessage.deserialize("<red>" + playerToTeleport.getName() + " moved! Teleport cancelled.</red>"));
                    destinationPlayer.playSound(destinationPlayer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);

                    cancel();
                    return;
                }

                if (secondsLeft > 0) {
                    playerToTeleport.sendActionBar(miniMessage.deserialize("<blue>" + secondsLeft + "</blue>"));
                    playerToTeleport.playSound(playerToTeleport.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                    destinationPlayer.playSound(destinationPlayer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                    secondsLeft--;
                } else {
                    // The destination is read at teleport time, so the player follows a
                    // destination player who moved during the countdown.
                    Location destLoc = destinationPlayer.getLocation();
                    playerToTeleport.teleportAsync(destLoc);
                    playerToTeleport.sendMessage(miniMessage.deserialize("<green>Teleported successfully!</green>"));
                    playTeleportEffects(destLoc, playerToTeleport, destinationPlayer);

                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Returns 0 for bypass holders. Otherwise it starts from teleport-delay (default 5) and, if
     * the player has any matching custom-delays group permission, uses the lowest matching value
     * even when it is higher. Example: vip:3 and slow:10 with both permissions gives 3, and slow
     * alone gives 10.
     */
    private int getTeleportDelay(Player player) {
        if (player.hasPermission("tomtpa.bypass.timer")) {
            return 0;
        }

        int finalDelay = plugin.getConfig().getInt("teleport-delay", 5);

        ConfigurationSection customDelays = plugin.getConfig().getConfigurationSection("custom-delays");
        if (customDelays != null) {
            boolean hasCustomDelay = false;
            int lowestCustomDelay = Integer.MAX_VALUE;

            // Only top-level keys are read, and each one maps to a node named tomtpa.<key>.
            for (String groupName : customDelays.getKeys(false)) {
                if (player.hasPermission("tomtpa." + groupName)) {
                    int groupDelay = customDelays.getInt(groupName);
                    if (groupDelay < lowestCustomDelay) {
                        lowestCustomDelay = groupDelay;
                        hasCustomDelay = true;
                    }
                }
            }
            if (hasCustomDelay) {
                finalDelay = lowestCustomDelay;
            }
        }
        return finalDelay;
    }

    private void handleDecline(Player target) {
        // Declining also consumes the request, so a later /tpaccept finds nothing.
        TpaRequest request = pendingRequests.remove(target.getUniqueId());

        if (request == null) {
            target.sendMessage(miniMessage.deserialize("<red>You have no pending teleport requests.</red>"));
            return;
        }

        target.sendMessage(miniMessage.deserialize("<red>Teleport request declined.</red>"));
        Player requester = Bukkit.getPlayer(request.requesterId());
        // An offline requester is simply not told.
        if (requester != null) {
            requester.sendMessage(miniMessage.deserialize("<blue>" + target.getName() + "</blue> <red>declined your teleport request.</red>"));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        String cmd = command.getName().toLowerCase();
        List<String> completions = new ArrayList<>();

        if (cmd.equals("tomtpa") || cmd.equals("tt")) {
            // Suggests only for the first argument, and only to senders who can run the admin
            // command.
            if (args.length == 1 && sender.hasPermission("tomtpa.admin")) {
                if ("reload".startsWith(args[0].toLowerCase())) {
                    completions.add("reload");
                }
            }
            return completions;
        }

        if (cmd.equals("tpa") || cmd.equals("tpahere")) {
            if (args.length == 1) {
                String partialName = args[0].toLowerCase();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Case-insensitive prefix match on online names, leaving out the sender
                    // because requests to yourself are rejected.
                    if (p.getName().toLowerCase().startsWith(partialName) && !p.equals(sender)) {
                        completions.add(p.getName());
                    }
                }
            }
            return completions;
        }

        // An empty list rather than null, so other commands get no default player-name
        // suggestions.
        return Collections.emptyList();
    }
}
