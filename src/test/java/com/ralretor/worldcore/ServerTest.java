package com.ralretor.worldcore;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin as the stand-in server loads it, from the built classes, in a new folder.
 */
abstract class ServerTest {
    @TempDir
    File dir;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir, new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    String run(String line) {
        return server.handle(line);
    }

    /** Sets one value in the plugin's config.yml on disk and reloads, as an admin would. */
    void edit(String path, Object value) throws IOException {
        File file = new File(dir, "plugins/WorldCore/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        run("wc reload");
    }
}
