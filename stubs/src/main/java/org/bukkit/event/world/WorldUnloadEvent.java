// Stand-in for the server API's WorldUnloadEvent: not the real server.
package org.bukkit.event.world;

import org.bukkit.World;

public final class WorldUnloadEvent {
    private final World world;

    public WorldUnloadEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
