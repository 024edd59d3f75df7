package com.ralretor.worldcore.service;

import com.ralretor.worldcore.WorldCorePlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Named locations kept in one file of the plugin's data folder. Entries are written as a list, so
 * keys holding dots, such as "<player uuid>.<name>", come back unchanged.
 */
public final class LocationStore {
    private final WorldCorePlugin plugin;
    private final File file;
    /**
     * Entries keep the world by name and are turned into a Location on each get, so a world loaded
     * later is found and one not loaded gives a location with no world.
     */
    private final Map<String, Map<?, ?>> entries = new LinkedHashMap<>();

    public LocationStore(WorldCorePlugin plugin, String fileName) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), fileName);
        load();
    }

    public void load() {
        entries.clear();
        for (Map<?, ?> entry : YamlConfiguration.loadConfiguration(file).getMapList("locations")) {
            entries.put(String.valueOf(entry.get("key")), entry);
        }
    }

    public void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("locations", new ArrayList<>(entries.values()));
        try {
            yaml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save " + file.getName() + ": " + ex.getMessage());
        }
    }

    public Location get(String key) {
        Map<?, ?> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        return new Location(Bukkit.getWorld(String.valueOf(entry.get("world"))), number(entry, "x"), number(entry, "y"),
                number(entry, "z"), (float) number(entry, "yaw"), (float) number(entry, "pitch"));
    }

    public void put(String key, Location location) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("key", key);
        entry.put("world", location.getWorld().getName());
        entry.put("x", location.getX());
        entry.put("y", location.getY());
        entry.put("z", location.getZ());
        entry.put("yaw", (double) location.getYaw());
        entry.put("pitch", (double) location.getPitch());
        entries.put(key, entry);
    }

    public boolean remove(String key) {
        return entries.remove(key) != null;
    }

    public Map<String, Location> all() {
        Map<String, Location> locations = new LinkedHashMap<>();
        for (String key : entries.keySet()) {
            locations.put(key, get(key));
        }
        return locations;
    }

    private double number(Map<?, ?> entry, String name) {
        // A missing or non-numeric value reads as 0.
        return entry.get(name) instanceof Number value ? value.doubleValue() : 0D;
    }
}
