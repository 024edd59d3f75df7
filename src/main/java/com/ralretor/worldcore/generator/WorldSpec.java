/*
 * Holds the settings one world is created and ruled by, as WorldService reads them from or writes
 * them to the plugin config, with optional layer ranges used by CoreChunkGenerator.
 */
package com.ralretor.worldcore.generator;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;

public record WorldSpec(
        String name,
        Kind kind,
        World.Environment environment,
        long seed,
        boolean structures,
        String biome,
        int minHeight,
        int surfaceHeight,
        Material defaultBlock,
        Material surfaceBlock,
        boolean voidPlatform,
        boolean pvp,
        boolean allowFlight,
        List<Layer> layers
) {
    public enum Kind { NORMAL, FLAT, CUSTOM_FLAT, VOID, SINGLE_BIOME, LARGE_BIOMES, CUSTOM }

    public record Layer(int minY, int maxY, Material material) {
        /**
         * Rejects inverted ranges and non-block materials, so a one-block layer needs minY equal
         * to maxY; readLayers drops entries that fail here.
         */
        public Layer {
            if (maxY < minY) {
                throw new IllegalArgumentException("Layer maxY must be >= minY");
            }
            if (material == null || !material.isBlock()) {
                throw new IllegalArgumentException("Layer material must be a block");
            }
        }
    }
}
