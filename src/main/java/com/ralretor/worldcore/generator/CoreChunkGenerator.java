/*
 * Builds chunk terrain from a WorldSpec with no vanilla noise. VOID worlds stay empty except for
 * an optional platform in chunk 0,0. Other kinds fill each column from the spec's layers, or from
 * its default block, up to the surface height and then cap it with the surface block. Vanilla
 * surface, caves, decorations and mobs are off, structures follow the spec, and the spawn height
 * comes from the same surface height.
 */
package com.ralretor.worldcore.generator;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public final class CoreChunkGenerator extends ChunkGenerator {
    private final WorldSpec spec;

    public CoreChunkGenerator(WorldSpec spec) {
        this.spec = spec;
    }

    @Override
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData data) {
        if (spec.kind() == WorldSpec.Kind.VOID) {
            if (spec.voidPlatform() && chunkX == 0 && chunkZ == 0) {
                // AIR would make an invisible platform, so it falls back to STONE.
                Material material = spec.defaultBlock() == Material.AIR ? Material.STONE : spec.defaultBlock();
                // Surface height is clamped into the chunk's build range, e.g. 400 in a world
                // whose max height is 320 gives y 319.
                int y = Math.max(data.getMinHeight(), Math.min(data.getMaxHeight() - 1, spec.surfaceHeight()));
                for (int x = 6; x <= 9; x++) {
                    for (int z = 6; z <= 9; z++) {
                        data.setBlock(x, y, z, material);
                    }
                }
            }
            return;
        }
        // The column runs from the higher of the two floors up to the surface height, capped below
        // the world's top; if the spec's floor sits above the surface, nothing is placed.
        int minY = Math.max(data.getMinHeight(), spec.minHeight());
        int maxY = Math.min(data.getMaxHeight() - 1, spec.surfaceHeight());
        if (maxY < minY) {
            return;
        }
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                if (spec.layers().isEmpty()) {
                    for (int y = minY; y <= maxY; y++) {
                        data.setBlock(x, y, z, spec.defaultBlock());
                    }
                } else {
                    // Layers are written in list order, so where two overlap the later one wins,
                    // e.g. stone -64..0 then dirt 0..10 leaves dirt at y 0; each range is clipped
                    // to minY..maxY.
                    for (WorldSpec.Layer layer : spec.layers()) {
                        int from = Math.max(minY, layer.minY());
                        int to = Math.min(maxY, layer.maxY());
                        for (int y = from; y <= to; y++) {
                            data.setBlock(x, y, z, layer.material());
                        }
                    }
                }
            }
        }
        // Places the surface block at maxY in every column, over whatever filled it; CUSTOM worlds
        // keep their top layer instead.
        if (spec.surfaceBlock() != Material.AIR && spec.kind() != WorldSpec.Kind.CUSTOM) {
            int y = Math.min(maxY, spec.surfaceHeight());
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    data.setBlock(x, y, z, spec.surfaceBlock());
                }
            }
        }
    }

    @Override
    public boolean shouldGenerateSurface() {
        return false;
    }

    @Override
    public boolean shouldGenerateCaves() {
        return false;
    }

    @Override
    public boolean shouldGenerateDecorations() {
        return false;
    }

    @Override
    public boolean shouldGenerateMobs() {
        return false;
    }

    @Override
    public boolean shouldGenerateStructures() {
        return spec.structures();
    }

    @Override
    public Location getFixedSpawnLocation(World world, Random random) {
        // Two blocks above the surface, kept two blocks inside the world's height range; e.g.
        // surface 64 gives y 66.
        int y = Math.max(world.getMinHeight() + 2, Math.min(spec.surfaceHeight() + 2, world.getMaxHeight() - 2));
        // A void world without a platform spawns at y 64.
        if (spec.kind() == WorldSpec.Kind.VOID && !spec.voidPlatform()) {
            y = Math.max(64, Math.min(world.getMaxHeight() - 2, 64));
        }
        // A void platform covers x and z 6 to 9 only, so its spawn is the platform's centre.
        double xz = spec.kind() == WorldSpec.Kind.VOID && spec.voidPlatform() ? 8.0D : 0.5D;
        return new Location(world, xz, y, xz);
    }
}
