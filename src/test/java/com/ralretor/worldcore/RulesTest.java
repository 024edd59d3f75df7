/*
 * Checks the limits the plugin keeps when it reads presets and runs jobs. Most tests edit
 * config.yml through ServerTest.edit and then read blocks or the recorded world spec back. Bad
 * preset values must fall back or be skipped, heights must stay inside the world, per-world
 * permission names follow one spelling, and a name stays busy until its create finishes. The last
 * two tests call the world service and the command executor directly instead of going through the
 * console.
 */
package com.ralretor.worldcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ralretor.worldcore.service.WorldService;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: preset fallbacks, the generator's bounds, permission names and the
 * busy flag.
 */
final class RulesTest extends ServerTest {
    @Test
    void readSpecFallsBackOnUnknownTypeEnvironmentAndNonBlockMaterial() throws Exception {
        // BOGUS and MARS name no world type or environment, and DIAMOND is a material whose
        // isBlock is false, so each falls back and NORMAL, NORMAL and STONE are recorded.
        edit("presets.odd", Map.of("type", "BOGUS", "environment", "MARS", "default-block", "diamond"));
        run("wc world create odd odd");
        ConfigurationSection spec = server.getPlugin().getConfig().getConfigurationSection("worlds.odd");
        assertEquals("NORMAL NORMAL STONE", spec.getString("type") + " " + spec.getString("environment") + " " + spec.getString("default-block"));
    }

    @Test
    void readLayersSkipsBadBoundsAndUnknownBlocks() throws Exception {
        // Only the sand layer survives: "a" is not a number, 4 to 2 runs backwards, and "nope"
        // names no material, so y 3, 4 and 0 stay air.
        edit("presets.bad", Map.of("type", "CUSTOM", "surface-height", 5, "layers", List.of(
                Map.of("from", "a", "to", 3, "block", "stone"),
                Map.of("from", 4, "to", 2, "block", "dirt"),
                Map.of("from", 0, "to", 1, "block", "nope"),
                Map.of("from", -64, "to", -60, "block", "sand"))));
        run("wc world create bad bad");
        assertEquals("AIR PLAINS\n", run("block bad 0 3 0"));
        assertEquals("AIR PLAINS\n", run("block bad 0 4 0"));
        assertEquals("AIR PLAINS\n", run("block bad 0 0 0"));
        assertEquals("SAND PLAINS\n", run("block bad 0 -60 0"));
    }

    @Test
    void voidPlatformIsClampedIntoTheWorld() throws Exception {
        // 400 is above a NORMAL world's getMaxHeight of 320, so the platform goes at 319, the
        // highest y that can hold a block.
        edit("presets.void.surface-height", 400);
        run("wc world create high void");
        assertEquals("STONE PLAINS\n", run("block high 6 319 6"));
        assertTrue(run("wc info high").contains("spawn=8,318,8"));
        edit("presets.void.void-platform", false);
        run("wc world create empty void");
        assertEquals("AIR PLAINS\n", run("block empty 6 319 6"));
        assertTrue(run("wc info empty").contains("spawn=0,64,0"));
    }

    @Test
    void layersAreClippedAndCustomKeepsItsTopLayer() throws Exception {
        // The stone layer spans -64 to 100 but is cut to min-height -10 below and surface-height 5
        // above, and y 5 stays stone instead of taking the grass surface block.
        edit("presets.clip", Map.of("type", "CUSTOM", "min-height", -10, "surface-height", 5, "surface-block", "grass_block",
                "layers", List.of(Map.of("from", -64, "to", 100, "block", "stone"))));
        run("wc world create clip clip");
        assertEquals("AIR PLAINS\n", run("block clip 0 -11 0"));
        assertEquals("STONE PLAINS\n", run("block clip 0 -10 0"));
        assertEquals("STONE PLAINS\n", run("block clip 0 5 0"));
        assertEquals("AIR PLAINS\n", run("block clip 0 6 0"));
    }

    @Test
    void perWorldPermissionNameIsLowerCasedWithUnderscores() {
        WorldService worlds = ((WorldCorePlugin) server.getPlugin()).getWorldService();
        // "My World" has a capital letter and a space, so the permission checked for it is spelled
        // my_world.
        worlds.create("My World", "flat", null);
        List<String> messages = new ArrayList<>();
        Set<String> permissions = new HashSet<>();
        Player player = new Player("carol", Bukkit.getWorld("My World").getSpawnLocation(), permissions, messages::add);
        server.getPlugin().getCommand("wc").getExecutor().onCommand(player, null, "wc", new String[]{"spawn"});
        permissions.add("worldcore.teleport.world.my_world");
        server.getPlugin().getCommand("wc").getExecutor().onCommand(player, null, "wc", new String[]{"spawn"});
        assertTrue(messages.get(0).contains("You do not have permission"));
        assertTrue(messages.get(1).contains("Teleported to My World spawn."));
    }

    @Test
    void aNameIsBusyWhileItsCreateRuns() {
        WorldService worlds = ((WorldCorePlugin) server.getPlugin()).getWorldService();
        List<Object> seen = new ArrayList<>();
        // The listener runs during the world's load event, while create is still in progress, so
        // the name is still held.
        Bukkit.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onLoad(WorldLoadEvent event) {
                // Busy ignores case: Alpha, alpha and ALPHA all meet the running create, so unload
                // gives false and a second create throws.
                seen.add(worlds.isBusy("Alpha"));
                seen.add(worlds.unload("alpha", true));
                try {
                    worlds.create("ALPHA", "flat", null);
                } catch (IllegalStateException ex) {
                    seen.add(ex.getMessage());
                }
            }
        }, server.getPlugin());
        run("wc world create alpha");
        assertEquals(List.of(true, false, "Operation already running"), seen);
        assertTrue(run("wc list").contains("alpha [NORMAL] ready"));
    }
}
