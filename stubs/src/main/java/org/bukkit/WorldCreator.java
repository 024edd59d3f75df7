// Stand-in for the server API's world creator: not the real server.
package org.bukkit;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

public final class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private long seed = ThreadLocalRandom.current().nextLong();
    private BiomeProvider biomeProvider;
    private ChunkGenerator generator;

    /**
     * A null name is accepted here, while Bukkit's WorldCreator throws.
     */
    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public World.Environment environment() {
        return environment;
    }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public long seed() {
        return seed;
    }

    public WorldCreator seed(long seed) {
        this.seed = seed;
        return this;
    }

    // The stand-in has no vanilla terrain or structures, so the type and the structures flag
    // change nothing.
    public WorldCreator generateStructures(boolean structures) {
        return this;
    }

    public WorldCreator type(WorldType type) {
        return this;
    }

    public BiomeProvider biomeProvider() {
        return biomeProvider;
    }

    public WorldCreator biomeProvider(BiomeProvider biomeProvider) {
        this.biomeProvider = biomeProvider;
        return this;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public World createWorld() {
        return Bukkit.getServer().createWorld(this);
    }
}
