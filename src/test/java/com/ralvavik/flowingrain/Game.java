package com.ralvavik.flowingrain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import standin.GameRunner;

/**
 * Starts the stand-in game in-process in a fresh folder, with an optional common config file, and
 * reads what it prints.
 */
final class Game {
    private Game() {
    }

    static GameRunner start(String config, String... args) throws Exception {
        // A fresh folder per start, so no world or config carries over between games.
        Path dir = Files.createTempDirectory("flowingrain");
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            // The COMMON config the mod registers is read from this file name.
            Files.writeString(dir.resolve("config/flowingrain-common.toml"), config);
        }
        return GameRunner.start(dir, args);
    }

    /** Gives the player's chunk dry soil over a high water table, the climate that clears the sky. */
    static void dryClimateUnderPlayer(GameRunner game) {
        com.ralvavik.flowingrain.hydrology.HydrologyData data = com.ralvavik.flowingrain.hydrology.HydrologyHandler.get()
                .getSeededData(game.server().overworld(), new net.minecraft.world.level.ChunkPos(game.player().blockPosition()));
        data.surfaceMoisture = 10f;
        data.deepMoisture = 50f;
        // Base and current water table are both set, so neither is left at its seeded value.
        data.baseWaterTable = data.waterTable = 15f;
    }

    /** The number after "label: " in the text. */
    static float value(String text, String label) {
        // The label is quoted so characters such as "(" match literally. The number may be
        // negative with no exponent, and the first match wins.
        Matcher m = Pattern.compile(Pattern.quote(label) + ": (-?[0-9.]+)").matcher(text);
        if (!m.find()) throw new AssertionError("no " + label + " in " + text);
        return Float.parseFloat(m.group(1));
    }

    /** The top block of a column. */
    static BlockPos top(ServerLevel level, int x, int z) {
        // WORLD_SURFACE gives one above the highest non-air block, hence the -1. Water counts as
        // the top.
        return new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
    }

    /**
     * Counts water from fromY to toY inclusive in one column; 0 when fromY > toY.
     */
    static int waterIn(ServerLevel level, int x, int z, int fromY, int toY) {
        int count = 0;
        for (int y = fromY; y <= toY; y++) {
            if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.WATER)) count++;
        }
        return count;
    }
}
