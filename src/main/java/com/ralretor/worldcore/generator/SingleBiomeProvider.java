/*
 * Reports one biome, parsed once from a name, for every coordinate and as the world's only biome.
 */
package com.ralretor.worldcore.generator;

import java.util.List;
import java.util.Locale;

import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.WorldInfo;

public final class SingleBiomeProvider extends BiomeProvider {
    private final Biome biome;

    /**
     * Matching is case-insensitive, and a null or unknown name leaves PLAINS.
     */
    public SingleBiomeProvider(String biome) {
        Biome parsed = Biome.PLAINS;
        try {
            parsed = Biome.valueOf(biome.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException ignored) {
        }
        this.biome = parsed;
    }

    @Override
    public Biome getBiome(WorldInfo worldInfo, int x, int y, int z) {
        return biome;
    }

    @Override
    public List<Biome> getBiomes(WorldInfo worldInfo) {
        return List.of(biome);
    }
}
