// Stand-in for the server API's world: not the real server. Its only terrain is what its generator makes.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public final class World implements WorldInfo {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final long seed;
    private final ChunkGenerator generator;
    private final BiomeProvider biomeProvider;
    private final Map<String, ChunkGenerator.ChunkData> chunks = new HashMap<>();
    private Location spawn;
    private boolean pvp = true;
    private Difficulty difficulty = Difficulty.EASY;

    public World(WorldCreator creator) {
        name = creator.name();
        environment = creator.environment();
        seed = creator.seed();
        generator = creator.generator();
        biomeProvider = creator.biomeProvider();
        Location fixed = generator == null ? null : generator.getFixedSpawnLocation(this, new Random(seed));
        spawn = fixed != null ? fixed : new Location(this, 0.5D, 64, 0.5D);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public int getMinHeight() {
        return environment == Environment.NORMAL ? -64 : 0;
    }

    @Override
    public int getMaxHeight() {
        return environment == Environment.NORMAL ? 320 : 256;
    }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    public boolean getPVP() {
        return pvp;
    }

    public void setPVP(boolean pvp) {
        this.pvp = pvp;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public Material getType(int x, int y, int z) {
        // With no generator every block is AIR, unlike Bukkit, where the server's own terrain
        // fills the world.
        if (generator == null || y < getMinHeight() || y >= getMaxHeight()) {
            return Material.AIR;
        }
        // A chunk is generated the first time one of its blocks is asked for.
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        ChunkGenerator.ChunkData chunk = chunks.computeIfAbsent(chunkX + "," + chunkZ, key -> {
            ChunkGenerator.ChunkData data = new ChunkGenerator.ChunkData(getMinHeight(), getMaxHeight());
            // Only generateNoise runs here, while Bukkit also calls the surface, bedrock and caves
            // stages.
            generator.generateNoise(this, new Random(seed ^ key.hashCode()), chunkX, chunkZ, data);
            return data;
        });
        return chunk.getType(x & 15, y, z & 15);
    }

    public Biome getBiome(int x, int y, int z) {
        // Without a provider every biome is PLAINS, unlike Bukkit, which uses the server's own
        // biomes.
        return biomeProvider == null ? Biome.PLAINS : biomeProvider.getBiome(this, x, y, z);
    }
}
