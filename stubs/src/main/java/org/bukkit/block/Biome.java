// Stand-in for the server API's biomes: not the real server.
package org.bukkit.block;

public enum Biome { PLAINS, DESERT }
