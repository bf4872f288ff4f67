package com.ralvavik.flowingrain;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.GameRunner;

/**
 * Starts the stand-in game in-process in a fresh folder, with an optional common config file.
 */
final class Game {
    private Game() {
    }

    static GameRunner start(String config, String... args) throws Exception {
        Path dir = Files.createTempDirectory("flowingrain");
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/flowingrain-common.toml"), config);
        }
        return GameRunner.start(dir, args);
    }
}
