// Stand-in for the server API's server interface: not the real server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    World getWorld(String name);

    List<World> getWorlds();

    Collection<Player> getOnlinePlayers();

    boolean unloadWorld(World world, boolean save);

    World createWorld(WorldCreator creator);
}
