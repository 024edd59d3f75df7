/*
 * Keeps loaded worlds in step with their configured specs by reapplying PvP and difficulty through
 * WorldService when a world loads or a player enters it. It also clears this plugin's
 * last-location metadata on quit and moves players out of a world as it unloads.
 */
package com.ralretor.worldcore.listener;

import com.ralretor.worldcore.WorldCorePlugin;
import com.ralretor.worldcore.service.WorldService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public final class WorldCoreListener implements Listener {
    private final WorldCorePlugin plugin;
    private final WorldService worlds;

    public WorldCoreListener(WorldCorePlugin plugin, WorldService worlds) {
        this.plugin = plugin;
        this.worlds = worlds;
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        worlds.apply(event.getWorld().getName());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Rules are reapplied on every entry, so PvP or difficulty changed on the world in between
        // is reset.
        worlds.apply(event.getPlayer().getWorld().getName());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (event.getPlayer().hasMetadata("worldcore_last_location")) {
            event.getPlayer().removeMetadata("worldcore_last_location", plugin);
        }
    }

    @EventHandler
    public void onWorldUnload(WorldUnloadEvent event) {
        for (Player player : event.getWorld().getPlayers()) {
            // Players go to the spawn of the first world in the server's list.
            player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        }
    }
}
