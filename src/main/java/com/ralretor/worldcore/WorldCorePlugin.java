/*
 * Starts and stops the plugin. On enable it writes the default config if it is absent, builds the
 * home and warp location stores and the world service, and hands all three to one command object.
 * That object is bound to both the worldcore and wc commands, and the event listener is
 * registered. The stores are saved on disable, and reloadWorldCore reloads them together with the
 * config and the world service.
 */
package com.ralretor.worldcore;

import com.ralretor.worldcore.command.CoreCommand;
import com.ralretor.worldcore.listener.WorldCoreListener;
import com.ralretor.worldcore.service.LocationStore;
import com.ralretor.worldcore.service.WorldService;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldCorePlugin extends JavaPlugin {
    private WorldService worldService;
    private LocationStore homes;
    private LocationStore warps;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        homes = new LocationStore(this, "homes.yml");
        warps = new LocationStore(this, "warps.yml");
        worldService = new WorldService(this);

        CoreCommand command = new CoreCommand(this, worldService, homes, warps);
        PluginCommand main = getCommand("worldcore");
        // getCommand returns null when the name is not declared for the plugin, so each binding is
        // skipped on its own rather than failing the enable.
        if (main != null) {
            main.setExecutor(command);
            main.setTabCompleter(command);
        }
        PluginCommand shortCommand = getCommand("wc");
        if (shortCommand != null) {
            shortCommand.setExecutor(command);
            shortCommand.setTabCompleter(command);
        }

        getServer().getPluginManager().registerEvents(new WorldCoreListener(this, worldService), this);
        getLogger().info("WorldCore v1.0.0 by ExampleAuthor enabled. Per-world mode is ready.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an enable which stopped before the stores
        // were assigned; saving writes out whatever each store holds in memory.
        if (homes != null) homes.save();
        if (warps != null) warps.save();
        getLogger().info("WorldCore disabled safely.");
    }

    public void reloadWorldCore() {
        // The config is re-read first, then each store reloads its file, then the world service
        // reloads.
        reloadConfig();
        if (homes != null) homes.load();
        if (warps != null) warps.load();
        if (worldService != null) worldService.reload();
    }

    public WorldService getWorldService() {
        return worldService;
    }
}
