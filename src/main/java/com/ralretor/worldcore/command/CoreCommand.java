/*
 * Serves the worldcore/wc command and its tab completion. onCommand lowercases the first argument
 * and dispatches it by alias to one private handler per action. Each handler checks the sender
 * type and permission, then acts through the shared WorldService or one of the two LocationStores,
 * and replies through msg. Teleports into a world go through canTeleport, which accepts a bypass
 * node, a global node or a per-world node. Homes share one store keyed by player UUID plus home
 * name, while warps are keyed by bare name, and every change to either store is saved at once.
 */
package com.ralretor.worldcore.command;

import com.ralretor.worldcore.WorldCorePlugin;
import com.ralretor.worldcore.service.LocationStore;
import com.ralretor.worldcore.service.WorldService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * The same instance is registered for both command names, so all of its state is the four injected
 * references.
 */
public final class CoreCommand implements CommandExecutor, TabCompleter {
    /**
     * The prefix ends in a color reset, so the color code at the start of each message text takes
     * effect instead of inheriting dark aqua.
     */
    private static final String PREFIX = ChatColor.DARK_AQUA + "[WorldCore] " + ChatColor.RESET;
    private final WorldCorePlugin plugin;
    private final WorldService worlds;
    private final LocationStore homes;
    private final LocationStore warps;

    public CoreCommand(WorldCorePlugin plugin, WorldService worlds, LocationStore homes, LocationStore warps) {
        this.plugin = plugin;
        this.worlds = worlds;
        this.homes = homes;
        this.warps = warps;
    }

    /**
     * Every path returns true, so the server never falls back to printing the command's usage
     * text; errors are sent as messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return help(sender);
        }
        // The lowered root is used only by the switch. The fast path below checks args[0] as typed
        // against loaded worlds and runs first, so with a single argument a loaded world named
        // like a subcommand, such as spawn, is teleported to instead of running that subcommand.
        String root = args[0].toLowerCase(Locale.ROOT);

        // Fast world switch: /wc <world>
        if (args.length == 1 && Bukkit.getWorld(args[0]) != null) {
            return teleport(sender, args[0]);
        }

        return switch (root) {
            case "help", "?" -> help(sender);
            case "version", "ver" -> version(sender);
            case "status", "st", "pulse", "p" -> status(sender);
            case "list", "l" -> listWorlds(sender);
            case "info", "i" -> info(sender, args);
            case "world" -> world(sender, args);
            // A missing world argument passes null, which teleport turns into a usage message.
            case "tp", "go", "teleport", "worldtp", "t" -> teleport(sender, args.length > 1 ? args[1] : null);
            case "back", "return", "b" -> back(sender);
            case "spawn", "hub", "s" -> spawn(sender, args);
            case "setspawn", "sethub" -> setSpawn(sender);
            case "home", "h" -> home(sender, args);
            case "sethome", "sh" -> setHome(sender, args);
            case "delhome" -> deleteHome(sender, args);
            case "homes", "homelist" -> homes(sender);
            case "warp", "w" -> warp(sender, args);
            case "setwarp", "sw" -> setWarp(sender, args);
            case "delwarp" -> deleteWarp(sender, args);
            case "warps", "warplist", "wl" -> warps(sender);
            case "nexus", "n" -> nexus(sender);
            case "reload", "r" -> reload(sender);
            default -> { msg(sender, ChatColor.RED + "Unknown command. Use /wc help."); yield true; }
        };
    }

    private boolean help(CommandSender sender) {
        msg(sender, ChatColor.AQUA + "WorldCore v1.0.0" + ChatColor.GRAY + " by ExampleAuthor");
        msg(sender, ChatColor.WHITE + "/wc <world>" + ChatColor.GRAY + " — fastest world teleport");
        msg(sender, ChatColor.WHITE + "/wc tp <world>" + ChatColor.GRAY + " or /worldtp <world> — world teleport");
        msg(sender, ChatColor.WHITE + "/wc spawn [world]" + ChatColor.GRAY + " — teleport to spawn");
        msg(sender, ChatColor.WHITE + "/wc home [name]" + ChatColor.GRAY + " — teleport home");
        msg(sender, ChatColor.WHITE + "/wc warp <name>" + ChatColor.GRAY + " — teleport to a warp");
        msg(sender, ChatColor.WHITE + "/wc world create <name> <preset> [seed]" + ChatColor.GRAY + " — create a world");
        msg(sender, ChatColor.WHITE + "/wc world list" + ChatColor.GRAY + " — list loaded worlds");
        msg(sender, ChatColor.WHITE + "/wc nexus" + ChatColor.GRAY + " — show the world hub");
        msg(sender, ChatColor.WHITE + "/wc pulse" + ChatColor.GRAY + " — show a lightweight status report");
        msg(sender, ChatColor.GRAY + "All messages are English and all world actions are permission-controlled.");
        return true;
    }

    private boolean version(CommandSender sender) {
        msg(sender, ChatColor.AQUA + "WorldCore v1.0.0" + ChatColor.GRAY + " | Author: ExampleAuthor | Per-World Core");
        return true;
    }

    private boolean status(CommandSender sender) {
        if (!sender.hasPermission("worldcore.info")) return noPermission(sender);
        Runtime runtime = Runtime.getRuntime();
        // Used memory is the allocated heap minus its free part, and max is the JVM heap ceiling.
        // Both are cut to whole megabytes by integer division, e.g. 536870912 bytes gives 512.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
        long max = runtime.maxMemory() / 1024 / 1024;
        msg(sender, ChatColor.AQUA + "Pulse" + ChatColor.GRAY + " | loaded worlds=" + Bukkit.getWorlds().size() + " | online players=" + Bukkit.getOnlinePlayers().size());
        msg(sender, ChatColor.GRAY + "memory=" + used + "MB/" + max + "MB | no per-tick scanner | operation locks enabled");
        return true;
    }

    private boolean listWorlds(CommandSender sender) {
        if (!sender.hasPermission("worldcore.world.list")) return noPermission(sender);
        msg(sender, ChatColor.AQUA + "Loaded worlds:");
        for (World world : Bukkit.getWorlds()) {
            // Busy only reflects the world service's operation state for that name; listing does
            // not change it.
            String state = worlds.isBusy(world.getName()) ? ChatColor.YELLOW + "busy" : ChatColor.GREEN + "ready";
            msg(sender, ChatColor.WHITE + "• " + world.getName() + ChatColor.GRAY + " [" + world.getEnvironment() + "] " + state);
        }
        return true;
    }

    private boolean info(CommandSender sender, String[] args) {
        if (!sender.hasPermission("worldcore.info")) return noPermission(sender);
        // An explicit name wins. Otherwise a player gets their own world, and the console with no
        // name gets null and the not-found message.
        World world = args.length > 1 ? Bukkit.getWorld(args[1]) : sender instanceof Player p ? p.getWorld() : null;
        if (world == null) { msg(sender, ChatColor.RED + "World not found or not loaded."); return true; }
        msg(sender, ChatColor.AQUA + world.getName() + ChatColor.GRAY + " | environment=" + world.getEnvironment() + " | seed=" + world.getSeed());
        msg(sender, ChatColor.GRAY + "spawn=" + format(world.getSpawnLocation()) + " | players=" + world.getPlayers().size());
        return true;
    }

    private boolean world(CommandSender sender, String[] args) {
        if (args.length < 2) return help(sender);
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "list" -> listWorlds(sender);
            // The arguments are reshaped into info's own layout, so /wc world info foo reaches
            // info as [info, foo], and a missing name falls back to the sender's world.
            case "info" -> info(sender, args.length > 2 ? new String[]{"info", args[2]} : new String[]{"info"});
            case "create", "load" -> create(sender, args);
            case "unload" -> unload(sender, args);
            case "reload" -> {
                // yield ends this case, so the reload below runs only for senders holding the
                // permission.
                if (!sender.hasPermission("worldcore.admin.reload")) yield noPermission(sender);
                plugin.reloadWorldCore();
                msg(sender, ChatColor.GREEN + "WorldCore configuration reloaded.");
                yield true;
            }
            case "delete" -> { msg(sender, ChatColor.YELLOW + "Safe delete is reserved for a future release. Unload the world first."); yield true; }
            default -> { msg(sender, ChatColor.RED + "Unknown world action. Use /wc help."); yield true; }
        };
    }

    private boolean create(CommandSender sender, String[] args) {
        if (!sender.hasPermission("worldcore.world.create")) return noPermission(sender);
        if (args.length < 3) { msg(sender, ChatColor.YELLOW + "Usage: /wc world create <name> <preset> [seed]"); return true; }
        String name = args[2];
        // The preset defaults to flat and the seed to null. A fifth argument that is present but
        // not numeric makes parseLong return null, which the next check turns into an error before
        // anything is created.
        String preset = args.length > 3 ? args[3] : "flat";
        Long seed = args.length > 4 ? parseLong(args[4]) : null;
        if (args.length > 4 && seed == null) { msg(sender, ChatColor.RED + "Seed must be a number."); return true; }
        // Creation is refused when the name already resolves to a loaded world.
        if (Bukkit.getWorld(name) != null) { msg(sender, ChatColor.YELLOW + "That world is already loaded."); return true; }
        try {
            World world = worlds.create(name, preset, seed);
            // A null world from the service is reported as a failed creation.
            msg(sender, world == null ? ChatColor.RED + "World creation failed." : ChatColor.GREEN + "World " + world.getName() + " is ready using preset " + preset + ".");
        } catch (IllegalStateException ex) {
            msg(sender, ChatColor.YELLOW + "This world already has an operation in progress. Duplicate work was blocked.");
        }
        return true;
    }

    private boolean unload(CommandSender sender, String[] args) {
        if (!sender.hasPermission("worldcore.world.unload")) return noPermission(sender);
        if (args.length < 3) { msg(sender, ChatColor.YELLOW + "Usage: /wc world unload <name>"); return true; }
        // The service's boolean result alone decides which message is shown.
        boolean ok = worlds.unload(args[2], true);
        msg(sender, ok ? ChatColor.GREEN + "World unloaded safely." : ChatColor.RED + "World could not be unloaded.");
        return true;
    }

    private boolean teleport(CommandSender sender, String worldName) {
        if (!(sender instanceof Player player)) { msg(sender, ChatColor.RED + "This command can only be used by a player."); return true; }
        if (worldName == null || worldName.isBlank()) { msg(sender, ChatColor.YELLOW + "Usage: /wc <world> or /wc tp <world>"); return true; }
        World target = Bukkit.getWorld(worldName);
        if (target == null) { msg(sender, ChatColor.RED + "World not found or not loaded."); return true; }
        if (!canTeleport(player, target.getName())) { msg(sender, ChatColor.RED + "You do not have permission to teleport to this world."); return true; }
        // A copy of the current location is taken before teleporting and stored as metadata only
        // if the teleport succeeds. This is the only handler that records it, so back returns to
        // the spot before the last world teleport, not before a spawn, home or warp.
        Location previous = player.getLocation().clone();
        if (player.teleport(target.getSpawnLocation())) {
            player.setMetadata("worldcore_last_location", new FixedMetadataValue(plugin, previous));
            msg(player, ChatColor.GREEN + "Teleported to " + target.getName() + ".");
        }
        return true;
    }

    private boolean canTeleport(Player player, String worldName) {
        // The world name is lowercased and every character outside a-z, 0-9, underscore, dot and
        // hyphen becomes an underscore, so My World checks worldcore.teleport.world.my_world;
        // holding any one of the three nodes is enough.
        String worldPermission = "worldcore.teleport.world." + worldName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        return player.hasPermission("worldcore.teleport.bypass") || player.hasPermission("worldcore.teleport.world") || player.hasPermission(worldPermission);
    }

    private boolean back(CommandSender sender) {
        if (!(sender instanceof Player player)) { msg(sender, ChatColor.RED + "This command can only be used by a player."); return true; }
        if (!player.hasPermission("worldcore.teleport.back")) return noPermission(sender);
        if (!player.hasMetadata("worldcore_last_location")) { msg(sender, ChatColor.YELLOW + "No previous location is available."); return true; }
        // Only the first metadata value is read. The teleport is skipped without a message when
        // that value is not a Location or has no world.
        Object value = player.getMetadata("worldcore_last_location").get(0).value();
        if (value instanceof Location location && location.getWorld() != null) player.teleport(location);
        return true;
    }

    private boolean spawn(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) { msg(sender, ChatColor.RED + "This command can only be used by a player."); return true; }
        // With a name, the target must be a loaded world; without one, the player's current world
        // is used. Either way the same per-world permission rule as /wc <world> applies.
        World world = args.length > 1 ? Bukkit.getWorld(args[1]) : player.getWorld();
        if (world == null) { msg(sender, ChatColor.RED + "World not found or not loaded."); return true; }
        if (!canTeleport(player, world.getName())) return noPermission(sender);
        player.teleport(world.getSpawnLocation());
        msg(sender, ChatColor.GREEN + "Teleported to " + world.getName() + " spawn.");
        return true;
    }

    private boolean setSpawn(CommandSender sender) {
        // Non-players get no reply. The spawn is set at the player's block coordinates, so the
        // fractional position and facing are dropped.
        if (!(sender instanceof Player player)) return true;
        if (!sender.hasPermission("worldcore.spawn.set")) return noPermission(sender);
        player.getWorld().setSpawnLocation(player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ());
        msg(sender, ChatColor.GREEN + "Spawn updated for " + player.getWorld().getName() + ".");
        return true;
    }

    private boolean home(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) return true;
        if (!sender.hasPermission("worldcore.home.use")) return noPermission(sender);
        // Home keys are the player's UUID, a dot, then the name, which defaults to home; sethome,
        // delhome and homes build the same layout.
        String key = player.getUniqueId() + "." + (args.length > 1 ? args[1] : "home");
        Location location = homes.get(key);
        if (location == null) { msg(sender, ChatColor.YELLOW + "Home not found."); return true; }
        // The per-world permission is checked only when the stored location has a world.
        if (location.getWorld() != null && !canTeleport(player, location.getWorld().getName())) return noPermission(sender);
        player.teleport(location);
        msg(sender, ChatColor.GREEN + "Teleported home.");
        return true;
    }

    private boolean setHome(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) return true;
        if (!sender.hasPermission("worldcore.home.set")) return noPermission(sender);
        String name = args.length > 1 ? args[1] : "home";
        homes.put(player.getUniqueId() + "." + name, player.getLocation());
        // Each set writes the store to disk right away rather than waiting for disable.
        homes.save();
        msg(sender, ChatColor.GREEN + "Home saved: " + name + ".");
        return true;
    }

    private boolean deleteHome(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) return true;
        if (!sender.hasPermission("worldcore.home.delete")) return noPermission(sender);
        String name = args.length > 1 ? args[1] : "home";
        boolean removed = homes.remove(player.getUniqueId() + "." + name);
        // The store is saved even when nothing was removed.
        homes.save();
        msg(sender, removed ? ChatColor.GREEN + "Home deleted." : ChatColor.YELLOW + "Home not found.");
        return true;
    }

    private boolean homes(CommandSender sender) {
        if (!(sender instanceof Player player)) return true;
        String prefix = player.getUniqueId() + ".";
        // All home keys are filtered by this player's UUID prefix, and the prefix is stripped so
        // only home names remain; other players' homes never appear.
        List<String> names = homes.all().keySet().stream().filter(k -> k.startsWith(prefix)).map(k -> k.substring(prefix.length())).toList();
        msg(sender, ChatColor.AQUA + "Homes: " + (names.isEmpty() ? "none" : String.join(", ", names)));
        return true;
    }

    private boolean warp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) return true;
        if (!sender.hasPermission("worldcore.warp.use")) return noPermission(sender);
        if (args.length < 2) { msg(sender, ChatColor.YELLOW + "Usage: /wc warp <name>"); return true; }
        // Warps are global: the typed name is the whole key, with no player prefix.
        Location location = warps.get(args[1]);
        if (location == null) { msg(sender, ChatColor.RED + "Warp not found."); return true; }
        if (location.getWorld() != null && !canTeleport(player, location.getWorld().getName())) return noPermission(sender);
        player.teleport(location);
        msg(sender, ChatColor.GREEN + "Teleported to warp " + args[1] + ".");
        return true;
    }

    private boolean setWarp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) return true;
        if (!sender.hasPermission("worldcore.warp.set")) return noPermission(sender);
        if (args.length < 2) { msg(sender, ChatColor.YELLOW + "Usage: /wc setwarp <name>"); return true; }
        warps.put(args[1], player.getLocation());
        warps.save();
        msg(sender, ChatColor.GREEN + "Warp saved: " + args[1] + ".");
        return true;
    }

    private boolean deleteWarp(CommandSender sender, String[] args) {
        if (!sender.hasPermission("worldcore.warp.delete")) return noPermission(sender);
        // A missing name ends the command without a message.
        if (args.length < 2) return true;
        boolean removed = warps.remove(args[1]);
        warps.save();
        msg(sender, removed ? ChatColor.GREEN + "Warp deleted." : ChatColor.YELLOW + "Warp not found.");
        return true;
    }

    private boolean warps(CommandSender sender) {
        if (!sender.hasPermission("worldcore.warp.list")) return noPermission(sender);
        // Listing needs only the list permission, not the use permission.
        msg(sender, ChatColor.AQUA + "Warps: " + (warps.all().isEmpty() ? "none" : String.join(", ", warps.all().keySet())));
        return true;
    }

    private boolean nexus(CommandSender sender) {
        if (!sender.hasPermission("worldcore.nexus.use")) return noPermission(sender);
        msg(sender, ChatColor.DARK_AQUA + "◆ WorldCore Nexus" + ChatColor.GRAY + " — " + String.join(", ", worlds.worldNames()));
        msg(sender, ChatColor.GRAY + "Use /wc <world> for the shortest teleport command.");
        return true;
    }

    private boolean reload(CommandSender sender) {
        if (!sender.hasPermission("worldcore.admin.reload")) return noPermission(sender);
        plugin.reloadWorldCore();
        msg(sender, ChatColor.GREEN + "WorldCore reloaded safely.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion depends on position: first the subcommand, then world actions or world names,
        // then world names for world unload, info or reload, and preset names as the fourth
        // argument of world create or load.
        if (args.length == 1) return filter(Arrays.asList("help", "world", "tp", "go", "worldtp", "back", "spawn", "setspawn", "home", "sethome", "delhome", "homes", "warp", "setwarp", "delwarp", "warps", "nexus", "pulse", "status", "info", "reload", "version"), args[0]);
        if (args.length == 2 && args[0].equalsIgnoreCase("world")) return filter(Arrays.asList("create", "load", "unload", "list", "info", "reload"), args[1]);
        if (args.length == 2 && List.of("tp", "go", "worldtp", "spawn", "info").contains(args[0].toLowerCase(Locale.ROOT))) return filter(worlds.worldNames(), args[1]);
        if (args.length == 3 && args[0].equalsIgnoreCase("world") && List.of("unload", "info", "reload").contains(args[1].toLowerCase(Locale.ROOT))) return filter(worlds.worldNames(), args[2]);
        if (args.length == 4 && args[0].equalsIgnoreCase("world") && List.of("create", "load").contains(args[1].toLowerCase(Locale.ROOT))) return filter(worlds.presetNames(), args[3]);
        return Collections.emptyList();
    }

    private List<String> filter(List<String> values, String input) {
        // Matching is a case-insensitive prefix test on sorted results, e.g. input W over [world,
        // Warp, nether] gives [Warp, world], because uppercase sorts first. Empty input keeps
        // every value.
        return values.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(input.toLowerCase(Locale.ROOT))).sorted().collect(Collectors.toList());
    }

    private Long parseLong(String value) {
        // Returns null instead of throwing, so create can tell a bad seed from an absent one.
        try { return Long.parseLong(value); } catch (NumberFormatException ignored) { return null; }
    }

    private String format(Location l) {
        // Block coordinates are floored, so an x of -0.5 shows as -1.
        return l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ();
    }

    private boolean noPermission(CommandSender sender) {
        msg(sender, ChatColor.RED + "You do not have permission for this action.");
        return true;
    }

    /**
     * Every reply goes through here, so each line carries the same prefix.
     */
    private void msg(CommandSender sender, String text) {
        sender.sendMessage(PREFIX + text);
    }
}
