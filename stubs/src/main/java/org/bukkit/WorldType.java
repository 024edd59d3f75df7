// Stand-in for the server API's world types: not the real server.
package org.bukkit;

public enum WorldType { NORMAL, LARGE_BIOMES }
