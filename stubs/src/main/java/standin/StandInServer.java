// Stand-in for a server that runs the plug-in: not the real server. It loads the plug-in jar and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = new ArrayList<>();
    // Players are kept after they quit, as a server keeps their data, and come back on their next line.
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    private final Map<String, PluginCommand> labels = new HashMap<>();
    // The permissions that plugin.yml gives everyone; the console and ops hold all.
    private final Set<String> everyone = new HashSet<>();
    private final StringBuilder output = new StringBuilder();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public StandInServer(File root, File pluginFile) throws Exception {
        Bukkit.setServer(this);
        new WorldCreator("world").createWorld();
        URLClassLoader loader = new URLClassLoader(new URL[]{pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, entry) -> {
            PluginCommand command = new PluginCommand();
            commands.put(name, command);
            labels.put(name, command);
            for (Object alias : (List<Object>) entry.getOrDefault("aliases", List.of())) {
                labels.put(String.valueOf(alias), command);
            }
        });
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((name, entry) -> {
            // Only default: true is honoured. A not op default grants nothing, while ops already
            // hold everything through setOp. In Bukkit, not op permissions go to every player who
            // is not op.
            if (Boolean.TRUE.equals(entry.get("default"))) {
                everyone.add(name);
            }
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, this, new File(root, "plugins/" + name), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("run"), new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            System.out.print(server.handle(line));
        }
        server.stop();
    }

    // Runs one console line and gives back what it printed.
    public String handle(String line) {
        output.setLength(0);
        String[] words = line.strip().split(" +");
        try {
            switch (words[0]) {
                case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "op" -> player(words[1]).setOp(true);
                case "quit" -> {
                    Player player = players.get(words[1]);
                    if (online.remove(player)) {
                        pluginManager.callEvent(new PlayerQuitEvent(player));
                    }
                }
                case "where" -> {
                    Player player = players.get(words[1]);
                    Location at = player == null ? null : player.getLocation();
                    print(at == null ? "No such player." : at.getWorld().getName() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
                }
                case "rules" -> {
                    World world = getWorld(words[1]);
                    print(world == null ? "No such world." : "pvp=" + world.getPVP() + " difficulty=" + world.getDifficulty());
                }
                case "block" -> {
                    World world = getWorld(words[1]);
                    int x = Integer.parseInt(words[2]);
                    int y = Integer.parseInt(words[3]);
                    int z = Integer.parseInt(words[4]);
                    print(world == null ? "No such world." : world.getType(x, y, z) + " " + world.getBiome(x, y, z));
                }
                case "complete" -> {
                    // A trailing space leaves an empty last argument, as a typed line would.
                    String[] typed = line.stripLeading().split(" +", -1);
                    PluginCommand command = labels.get(typed[1]);
                    if (command == null) {
                        print("Unknown command.");
                    } else {
                        // A missing completer or a null list ends in the internal-error line here.
                        // Bukkit falls back to completing online player names.
                        print(String.join(" ", command.getTabCompleter().onTabComplete(console, command, typed[1], Arrays.copyOfRange(typed, 2, typed.length))));
                    }
                }
                default -> dispatch(console, words);
            }
        } catch (RuntimeException ex) {
            print("An internal error occurred: " + ex);
        }
        return output.toString();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = labels.get(words[0]);
        if (command == null) {
            print("Unknown command.");
            return;
        }
        // The executor runs with no check of the command's plugin.yml permission, and a false
        // result prints no usage message, unlike Bukkit's PluginCommand.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // A player joins on first use, at the first world's spawn.
    private Player player(String name) {
        Player player = players.computeIfAbsent(name, key -> new Player(key, worlds.get(0).getSpawnLocation(),
                new HashSet<>(everyone), message -> print("[" + key + "] " + message)));
        online.add(player);
        return player;
    }

    private void print(String message) {
        // A console shows no colour codes.
        output.append(message.replaceAll("\u00a7.", "")).append('\n');
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    @Override
    public boolean unloadWorld(World world, boolean save) {
        // The first world stays; the stand-in keeps no world files, so save changes nothing.
        if (worlds.indexOf(world) < 1) {
            return false;
        }
        // The unload event fires before the player check, so listeners hear of an unload that then
        // fails while players remain. Bukkit checks for players first and lets a listener cancel.
        pluginManager.callEvent(new WorldUnloadEvent(world));
        return world.getPlayers().isEmpty() && worlds.remove(world);
    }

    @Override
    public World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name());
        if (world == null) {
            world = new World(creator);
            worlds.add(world);
            pluginManager.callEvent(new WorldLoadEvent(world));
        }
        return world;
    }
}
