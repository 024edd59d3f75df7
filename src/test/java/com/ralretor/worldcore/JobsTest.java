/*
 * Drives the plugin end to end through the test server's console, one test per group of commands.
 * Each step sends a text line with run and checks the reply, or asks the server where a player
 * stands, what block and biome lie at a point, or what rules a world has. A line starting "as
 * <name>" runs as that player; alice gains staff rights only after "op alice", and bob never does.
 * Each test gets a new server in its own temporary folder, so worlds, homes and config never carry
 * over from another test.
 */
package com.ralretor.worldcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.world.WorldLoadEvent;
import org.junit.jupiter.api.Test;

/**
 * One test a job, each typed at the stand-in server's console as a user would.
 */
final class JobsTest extends ServerTest {
    @Test
    void helpAndVersion() {
        assertTrue(run("wc").contains("/wc tp <world> or /worldtp <world>"));
        assertTrue(run("worldcore version").contains("WorldCore v1.0.0 | Author: ExampleAuthor"));
    }

    @Test
    void status() {
        run("as bob wc homes");
        // Bob's command just before puts him online, so the pulse counts one player and the single
        // default world.
        assertTrue(run("wc status").contains("Pulse | loaded worlds=1 | online players=1"));
    }

    @Test
    void listAndInfo() {
        assertEquals("[WorldCore] Loaded worlds:\n[WorldCore] • world [NORMAL] ready\n", run("wc list"));
        // From the console with no world named there is nothing to show; run as bob, the info is
        // for the world he stands in.
        assertTrue(run("wc info").contains("World not found"));
        assertTrue(run("as bob wc info").contains("world | environment=NORMAL"));
    }

    @Test
    void worldCreate() {
        assertEquals("[WorldCore] World alpha is ready using preset flat.\n", run("wc world create alpha flat 42"));
        assertTrue(run("wc world info alpha").contains("seed=42\n[WorldCore] spawn=0,-59,0"));
        assertTrue(run("wc world create alpha").contains("already loaded"));
        assertTrue(run("wc world create beta flat 4x").contains("Seed must be a number."));
        assertTrue(run("as bob wc world create beta").contains("You do not have permission"));
        // Only the first key under worlds is checked: alpha, the one create that succeeded, is
        // recorded in config.yml.
        assertEquals("alpha", server.getPlugin().getConfig().getConfigurationSection("worlds").getKeys(false).iterator().next());
    }

    @Test
    void worldUnloadMovesPlayersToFirstSpawn() {
        run("wc world create alpha");
        run("op alice");
        run("as alice wc alpha");
        // Alice stands in alpha, so she must be moved out first; she ends at the default world's
        // spawn of 0.5, 64, 0.5, expected as 0 64 0.
        assertTrue(run("wc world unload alpha").contains("World unloaded safely."));
        assertEquals("world 0 64 0\n", run("where alice"));
        assertTrue(run("wc world unload world").contains("could not be unloaded"));
        assertTrue(run("wc world unload alpha").contains("could not be unloaded"));
    }

    @Test
    void teleport() {
        run("wc world create alpha");
        assertTrue(run("as bob wc alpha").contains("You do not have permission to teleport"));
        run("op alice");
        assertTrue(run("as alice wc alpha").contains("Teleported to alpha."));
        // -59 is the flat preset's spawn height, the same value world info reported for alpha.
        assertEquals("alpha 0 -59 0\n", run("where alice"));
        run("as alice wc tp world");
        run("as alice worldtp alpha");
        assertEquals("alpha 0 -59 0\n", run("where alice"));
        assertTrue(run("as alice wc tp nowhere").contains("World not found"));
        assertTrue(run("wc tp alpha").contains("only be used by a player"));
    }

    @Test
    void backAfterTeleportAndNotAfterQuit() {
        run("wc world create alpha");
        run("op alice");
        assertTrue(run("as alice wc back").contains("No previous location"));
        run("as alice wc alpha");
        run("as alice wc back");
        assertEquals("world 0 64 0\n", run("where alice"));
        run("as alice wc alpha");
        run("quit alice");
        assertTrue(run("as alice wc back").contains("No previous location"));
    }

    @Test
    void spawnAndSetSpawn() {
        run("wc world create alpha");
        run("op alice");
        run("as alice wc alpha");
        // Alice is the only player to have run a command, so she is the first online player; she
        // is moved to 5.7, 70, -3.2 in the default world.
        Bukkit.getOnlinePlayers().iterator().next().teleport(new Location(Bukkit.getWorld("world"), 5.7, 70, -3.2));
        assertTrue(run("as alice wc setspawn").contains("Spawn updated for world."));
        assertTrue(run("as bob wc setspawn").contains("You do not have permission"));
        run("as alice wc alpha");
        assertTrue(run("as alice wc spawn world").contains("Teleported to world spawn."));
        // The spawn is kept as whole blocks: 5.7 floors to 5 and -3.2 floors to -4, as
        // Location.getBlockZ gives, where a plain int cast would give -3.
        assertEquals("world 5 70 -4\n", run("where alice"));
    }

    @Test
    void homes() {
        run("op alice");
        assertTrue(run("as alice wc sethome").contains("Home saved: home."));
        run("as alice wc sethome base");
        assertTrue(run("as alice wc homes").contains("Homes: home, base"));
        assertTrue(run("as bob wc homes").contains("Homes: none"));
        assertTrue(run("as alice wc home base").contains("Teleported home."));
        assertTrue(run("as alice wc delhome base").contains("Home deleted."));
        assertTrue(run("as alice wc home base").contains("Home not found."));
    }

    @Test
    void warps() {
        run("op alice");
        assertTrue(run("as bob wc setwarp hub").contains("You do not have permission"));
        assertTrue(run("as alice wc setwarp hub").contains("Warp saved: hub."));
        assertTrue(run("as bob wc warps").contains("Warps: hub"));
        assertTrue(run("as alice wc warp hub").contains("Teleported to warp hub."));
        assertTrue(run("wc delwarp hub").contains("Warp deleted."));
        assertTrue(run("as alice wc warp hub").contains("Warp not found."));
    }

    @Test
    void homesAndWarpsSurviveRestartWithDottedNames() throws Exception {
        run("op alice");
        // ConfigurationSection.set splits paths on dots, so these names check that homes and warps
        // are not stored as plain config paths.
        run("as alice wc sethome my.base");
        run("as alice wc setwarp spawn.east");
        // restart stops the server and starts a new one on the same folder, so only what was
        // written to disk is left.
        restart();
        run("op alice");
        assertTrue(run("as alice wc homes").contains("Homes: my.base"));
        assertTrue(run("as alice wc home my.base").contains("Teleported home."));
        assertTrue(run("as alice wc warps").contains("Warps: spawn.east"));
    }

    @Test
    void nexus() {
        run("wc world create alpha");
        assertTrue(run("as bob wc nexus").contains("Nexus — alpha, world"));
    }

    @Test
    void reloadPicksUpConfigEdits() throws Exception {
        assertTrue(run("as bob wc reload").contains("You do not have permission"));
        // edit writes presets.moon.type to config.yml and already runs wc reload; the world reload
        // that follows must also report success.
        edit("presets.moon.type", "VOID");
        assertTrue(run("wc world reload").contains("configuration reloaded"));
        assertTrue(run("complete wc world create x m").contains("moon"));
    }

    @Test
    void tabCompletion() {
        assertEquals("warp warps world worldtp\n", run("complete wc w"));
        assertEquals("list load\n", run("complete wc world l"));
        run("wc world create alpha");
        assertEquals("alpha world\n", run("complete worldcore tp "));
        assertEquals("alpha\n", run("complete wc world unload a"));
        assertEquals("custom custom-flat flat large-biomes normal single-biome void\n", run("complete wc world create x "));
    }

    @Test
    void listenerAppliesRulesOnWorldLoadAndChange() throws Exception {
        run("wc world create alpha");
        // A new World starts on EASY, so NORMAL here was set by the plugin from alpha's config
        // when it was created.
        assertEquals("pvp=true difficulty=NORMAL\n", run("rules alpha"));
        edit("worlds.alpha.pvp", false);
        run("op alice");
        // Moving alice into alpha applies its rules again and picks up the edited pvp=false.
        run("as alice wc alpha");
        assertEquals("pvp=false difficulty=NORMAL\n", run("rules alpha"));
        edit("worlds.alpha.pvp", true);
        Bukkit.getServer().getPluginManager().callEvent(new WorldLoadEvent(Bukkit.getWorld("alpha")));
        assertEquals("pvp=true difficulty=NORMAL\n", run("rules alpha"));
        assertEquals("pvp=true difficulty=EASY\n", run("rules world"));
    }

    @Test
    void generatedWorlds() {
        run("wc world create flat flat");
        run("wc world create layered custom-flat");
        run("wc world create custom custom");
        run("wc world create void void");
        run("wc world create desert single-biome");
        // In the flat world the grass top is at -61 over dirt reaching down to -64, with air from
        // -60 up.
        assertEquals("GRASS_BLOCK PLAINS\n", run("block flat 20 -61 -7"));
        assertEquals("DIRT PLAINS\n", run("block flat 20 -64 -7"));
        assertEquals("AIR PLAINS\n", run("block flat 20 -60 -7"));
        assertEquals("BEDROCK PLAINS\n", run("block layered 3 -64 3"));
        assertEquals("GRASS_BLOCK PLAINS\n", run("block layered 3 -60 3"));
        assertEquals("SAND PLAINS\n", run("block custom 3 0 3"));
        // Loaded again from its recorded spec, as an unknown preset does, it keeps its layers.
        run("wc world unload custom");
        run("wc world load custom recorded");
        assertEquals("SAND PLAINS\n", run("block custom 3 0 3"));
        assertEquals("STONE PLAINS\n", run("block void 6 64 9"));
        assertEquals("AIR PLAINS\n", run("block void 10 64 9"));
        assertEquals("AIR PLAINS\n", run("block void 22 64 22"));
        // The spawn stands over the platform, not over the void at 0,0.
        assertTrue(run("wc info void").contains("spawn=8,66,8"));
        // DESERT can only come from a biome provider, because a World without one reports PLAINS.
        assertEquals("AIR DESERT\n", run("block desert 100 70 -5"));
    }
}
