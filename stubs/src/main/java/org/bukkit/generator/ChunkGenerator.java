// Stand-in for the server API's chunk generator: not the real server.
package org.bukkit.generator;

import java.util.Arrays;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public abstract class ChunkGenerator {
    public abstract void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData data);

    public abstract boolean shouldGenerateSurface();

    public abstract boolean shouldGenerateCaves();

    public abstract boolean shouldGenerateDecorations();

    public abstract boolean shouldGenerateMobs();

    public abstract boolean shouldGenerateStructures();

    public abstract Location getFixedSpawnLocation(World world, Random random);

    public static final class ChunkData {
        private final int minHeight;
        private final int maxHeight;
        private final Material[] blocks;

        public ChunkData(int minHeight, int maxHeight) {
            this.minHeight = minHeight;
            this.maxHeight = maxHeight;
            blocks = new Material[16 * 16 * (maxHeight - minHeight)];
            Arrays.fill(blocks, Material.AIR);
        }

        public int getMinHeight() {
            return minHeight;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setBlock(int x, int y, int z, Material material) {
            // A block outside the chunk's height is dropped rather than failing.
            if (y >= minHeight && y < maxHeight) {
                blocks[index(x, y, z)] = material;
            }
        }

        public Material getType(int x, int y, int z) {
            return blocks[index(x, y, z)];
        }

        /**
         * Unlike Bukkit, x and z are not checked, so a value outside 0 to 15 reaches another
         * block's slot. A getType call outside the height throws here, where Bukkit gives air.
         */
        private int index(int x, int y, int z) {
            return ((y - minHeight) * 16 + z) * 16 + x;
        }
    }
}
