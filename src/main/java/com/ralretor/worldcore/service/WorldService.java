/*
 * Keeps the per-world settings parsed from the plugin config, keyed by lower-cased name, and uses
 * them to create, unload and re-rule worlds. Creation resolves a spec from a preset, from the
 * world's own entry or from a flat preset. It then picks a vanilla world type or
 * CoreChunkGenerator by kind, stores the spec back into the config and saves it. A shared set of
 * lower-cased names makes create and unload for the same world exclusive. reload runs in the
 * constructor, so specs are present as soon as the service exists.
 */
package com.ralretor.worldcore.service;

import com.ralretor.worldcore.WorldCorePlugin;
import com.ralretor.worldcore.generator.CoreChunkGenerator;
import com.ralretor.worldcore.generator.SingleBiomeProvider;
import com.ralretor.worldcore.generator.WorldSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.configuration.ConfigurationSection;

public final class WorldService {
    private final WorldCorePlugin plugin;
    /**
     * Lower-cased names of worlds with a create or unload in progress; add returning false means
     * one is already running.
     */
    private final Set<String> activeOperations = ConcurrentHashMap.newKeySet();
    /**
     * Specs by lower-cased world name; rememberSpec adds created worlds here without a reload.
     */
    private final ConcurrentHashMap<String, WorldSpec> specs = new ConcurrentHashMap<>();

    public WorldService(WorldCorePlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Cleared first so that worlds removed from the config drop out; with no worlds section
        // the map stays empty.
        specs.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("worlds");
        if (section == null) {
            return;
        }
        for (String name : section.getKeys(false)) {
            // A key that is not a section yields null here, and readSpec then builds an
            // all-default spec.
            ConfigurationSection worldSection = section.getConfigurationSection(name);
            specs.put(key(name), readSpec(name, worldSection));
        }
    }

    public List<String> worldNames() {
        // Config keys are lower-cased while loaded world names keep their case, and the set
        // compares them exactly before sorting.
        Set<String> unique = ConcurrentHashMap.newKeySet();
        unique.addAll(specs.keySet());
        for (World world : Bukkit.getWorlds()) {
            unique.add(world.getName());
        }
        List<String> names = new ArrayList<>(unique);
        Collections.sort(names);
        return names;
    }

    public List<String> presetNames() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("presets");
        if (section == null) {
            return List.of();
        }
        List<String> names = new ArrayList<>(section.getKeys(false));
        Collections.sort(names);
        return names;
    }

    public WorldSpec getSpec(String worldName) {
        // Lookup ignores case, and a null name gives null rather than failing.
        return worldName == null ? null : specs.get(key(worldName));
    }

    public boolean isBusy(String name) {
        return name != null && activeOperations.contains(key(name));
    }

    public World create(String name, String presetName, Long seedOverride) {
        WorldSpec spec = specFromPreset(name, presetName, seedOverride);
        return create(name, spec);
    }

    public World create(String name, WorldSpec spec) {
        String operationKey = key(name);
        // Fails fast when another create or unload for the same name, in any letter case, holds
        // the key.
        if (!activeOperations.add(operationKey)) {
            throw new IllegalStateException("Operation already running");
        }
        try {
            World existing = Bukkit.getWorld(name);
            // An already loaded world is returned as is, without storing the spec or applying its
            // rules.
            if (existing != null) {
                return existing;
            }
            WorldCreator creator = new WorldCreator(name)
                    .environment(spec.environment())
                    .seed(spec.seed())
                    .generateStructures(spec.structures());
            // NORMAL and LARGE_BIOMES use vanilla types, SINGLE_BIOME uses vanilla terrain with
            // one biome everywhere, and every other kind (FLAT, CUSTOM_FLAT, VOID, CUSTOM) is
            // built by CoreChunkGenerator.
            if (spec.kind() == WorldSpec.Kind.NORMAL) {
                creator.type(WorldType.NORMAL);
            } else if (spec.kind() == WorldSpec.Kind.LARGE_BIOMES) {
                creator.type(WorldType.LARGE_BIOMES);
            } else if (spec.kind() == WorldSpec.Kind.SINGLE_BIOME) {
                creator.type(WorldType.NORMAL).biomeProvider(new SingleBiomeProvider(spec.biome()));
            } else {
                creator.generator(new CoreChunkGenerator(spec));
            }
            World world = creator.createWorld();
            // If creation yields null, nothing is remembered or saved.
            if (world != null) {
                rememberSpec(spec);
                applyWorldRules(world, spec);
            }
            return world;
        } finally {
            // Released even when creation throws, so a failed attempt does not block later ones.
            activeOperations.remove(operationKey);
        }
    }

    /**
     * Returns false when busy, when no such world is loaded, or when the server refuses to unload
     * it.
     */
    public boolean unload(String name, boolean save) {
        String operationKey = key(name);
        if (!activeOperations.add(operationKey)) {
            return false;
        }
        try {
            World world = Bukkit.getWorld(name);
            return world != null && Bukkit.unloadWorld(world, save);
        } finally {
            activeOperations.remove(operationKey);
        }
    }

    public World apply(String name) {
        World world = Bukkit.getWorld(name);
        WorldSpec spec = getSpec(name);
        // Only worlds that are both configured and loaded are touched; the world is returned even
        // without a spec, and is null when not loaded.
        if (world != null && spec != null) {
            applyWorldRules(world, spec);
        }
        return world;
    }

    private void applyWorldRules(World world, WorldSpec spec) {
        world.setPVP(spec.pvp());
        // Difficulty is always NORMAL whatever the spec holds.
        world.setDifficulty(Difficulty.NORMAL);
    }

    private void rememberSpec(WorldSpec spec) {
        // The map key is lower-cased, but the config path keeps the name's case.
        specs.put(key(spec.name()), spec);
        String path = "worlds." + spec.name();
        plugin.getConfig().set(path + ".type", spec.kind().name());
        plugin.getConfig().set(path + ".environment", spec.environment().name());
        plugin.getConfig().set(path + ".seed", spec.seed());
        plugin.getConfig().set(path + ".generate-structures", spec.structures());
        plugin.getConfig().set(path + ".biome", spec.biome());
        plugin.getConfig().set(path + ".min-height", spec.minHeight());
        plugin.getConfig().set(path + ".surface-height", spec.surfaceHeight());
        plugin.getConfig().set(path + ".default-block", spec.defaultBlock().name());
        plugin.getConfig().set(path + ".surface-block", spec.surfaceBlock().name());
        plugin.getConfig().set(path + ".void-platform", spec.voidPlatform());
        plugin.getConfig().set(path + ".pvp", spec.pvp());
        plugin.getConfig().set(path + ".allow-flight", spec.allowFlight());
        // Layers are saved as from/to/block maps, the shape readLayers reads back.
        plugin.getConfig().set(path + ".layers", spec.layers().stream()
                .map(layer -> Map.of("from", layer.minY(), "to", layer.maxY(), "block", layer.material().name())).toList());
        plugin.saveConfig();
    }

    private WorldSpec specFromPreset(String name, String preset, Long seedOverride) {
        // Sources in order: the named preset, the world's own entry, then presets.flat; if none
        // exists, readSpec falls back to its defaults, giving a NORMAL world.
        ConfigurationSection section = preset == null ? null : plugin.getConfig().getConfigurationSection("presets." + preset);
        if (section == null) {
            section = plugin.getConfig().getConfigurationSection("worlds." + name);
        }
        if (section == null) {
            section = plugin.getConfig().getConfigurationSection("presets.flat");
        }
        WorldSpec base = readSpec(name, section);
        if (seedOverride == null) {
            return base;
        }
        // Only the seed is replaced; the spec's name is the requested name because readSpec was
        // given it, not the preset's key.
        return new WorldSpec(base.name(), base.kind(), base.environment(), seedOverride, base.structures(), base.biome(),
                base.minHeight(), base.surfaceHeight(), base.defaultBlock(), base.surfaceBlock(), base.voidPlatform(),
                base.pvp(), base.allowFlight(), base.layers());
    }

    private WorldSpec readSpec(String name, ConfigurationSection section) {
        // Each missing value gets a default: NORMAL type and environment, seed 0, structures and
        // PvP on, biome PLAINS, heights -64 and 64, STONE and GRASS_BLOCK, no platform and no
        // flight.
        String typeText = section == null ? "NORMAL" : section.getString("type", "NORMAL");
        WorldSpec.Kind kind;
        try {
            // Matching is case-insensitive, e.g. type void becomes VOID; an unknown name falls
            // back to NORMAL.
            kind = WorldSpec.Kind.valueOf(typeText.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            kind = WorldSpec.Kind.NORMAL;
        }
        String environmentText = section == null ? "NORMAL" : section.getString("environment", "NORMAL");
        World.Environment environment;
        try {
            environment = World.Environment.valueOf(environmentText.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            environment = World.Environment.NORMAL;
        }
        long seed = section == null ? 0L : section.getLong("seed", 0L);
        boolean structures = section == null || section.getBoolean("generate-structures", true);
        String biome = section == null ? "PLAINS" : section.getString("biome", "PLAINS");
        int minHeight = section == null ? -64 : section.getInt("min-height", -64);
        int surfaceHeight = section == null ? 64 : section.getInt("surface-height", 64);
        Material defaultBlock = material(section == null ? null : section.getString("default-block"), Material.STONE);
        Material surfaceBlock = material(section == null ? null : section.getString("surface-block"), Material.GRASS_BLOCK);
        boolean voidPlatform = section != null && section.getBoolean("void-platform", false);
        boolean pvp = section == null || section.getBoolean("pvp", true);
        boolean allowFlight = section != null && section.getBoolean("allow-flight", false);
        List<WorldSpec.Layer> layers = readLayers(section);
        return new WorldSpec(name, kind, environment, seed, structures, biome, minHeight, surfaceHeight, defaultBlock,
                surfaceBlock, voidPlatform, pvp, allowFlight, layers);
    }

    private List<WorldSpec.Layer> readLayers(ConfigurationSection section) {
        // Each entry needs a numeric from and to and a block. Entries missing these, naming an
        // unknown or non-block material, or giving an inverted range such as from 10 to 0 are
        // skipped, and the result is unmodifiable.
        if (section == null || !section.isList("layers")) {
            return List.of();
        }
        List<WorldSpec.Layer> layers = new ArrayList<>();
        for (Map<?, ?> map : section.getMapList("layers")) {
            Object from = map.get("from");
            Object to = map.get("to");
            Object block = map.get("block");
            if (!(from instanceof Number) || !(to instanceof Number) || block == null) {
                continue;
            }
            // A null fallback marks an unusable name so the entry is dropped.
            Material material = material(String.valueOf(block), null);
            if (material != null) {
                try {
                    layers.add(new WorldSpec.Layer(((Number) from).intValue(), ((Number) to).intValue(), material));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return List.copyOf(layers);
    }

    private Material material(String raw, Material fallback) {
        if (raw == null) {
            return fallback;
        }
        // matchMaterial resolves names such as stone or minecraft:stone, and a non-block item such
        // as DIAMOND falls back too.
        Material material = Material.matchMaterial(raw);
        return material == null || !material.isBlock() ? fallback : material;
    }

    private String key(String name) {
        // ROOT locale keeps the lower-casing independent of the server's default locale.
        return name.toLowerCase(Locale.ROOT);
    }
}
