/*
 * Runs one game with the default config, shared through static fields, and tests what the mod does
 * per chunk. Tests get the HydrologyData of the player's chunk through here() and write its fields
 * directly to force a climate. They then advance time with `tick N` and check the world or the
 * weather.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.hydrology.TerrainAnalyzer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import standin.GameRunner;

/**
 * Chunk state, the weather controller and chunk-load worldgen.
 */
class WorldTest {
    static GameRunner game;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(null);
        level = game.server().overworld();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Tests write to the returned object's fields and expect the simulation to act on them, so
     * while the chunk stays loaded this must be the handler's own instance.
     */
    private static HydrologyData here() {
        return HydrologyHandler.get().getSeededData(level, new ChunkPos(game.player().blockPosition()));
    }

    @Test
    void chunkUnloadDropsItsStateAndReloadSeedsAfresh() {
        game.run("tp 0 0");
        ChunkPos chunk = new ChunkPos(game.player().blockPosition());
        HydrologyData data = here();
        data.surfaceMoisture = 99f;
        TerrainAnalyzer.FlowPathAnalysis path = TerrainAnalyzer.get().findBestFlowPath(level, chunk, 96);
        // A second call with the same chunk and argument must return the identical analysis
        // object.
        assertSame(path, TerrainAnalyzer.get().findBestFlowPath(level, chunk, 96), "cached while loaded");
        // 600 blocks away is far enough for the chunk to unload, which the next line asserts.
        game.run("tp 600 0");
        assertFalse(level.hasChunk(chunk.x, chunk.z));
        game.run("tp 0 0");
        HydrologyData reloaded = here();
        assertNotSame(data, reloaded);
        // A fresh seed starts surface moisture at base moisture, so the 99 written above is gone.
        assertEquals(reloaded.baseMoisture, reloaded.surfaceMoisture, 0.001f, "seeded afresh");
        assertNotSame(path, TerrainAnalyzer.get().findBestFlowPath(level, chunk, 96), "flow-path cache dropped");
    }

    @Test
    void weatherFollowsTheClimateUnderThePlayer() {
        game.run("tp 0 0");
        HydrologyData data = here();
        // Wet: rain starts, no thunder below saturation 75.
        game.run("/rr rain off");
        // Surface 70, deep 40 and a water table of 35 must give rain without thunder within 200
        // ticks.
        data.surfaceMoisture = 70f;
        data.deepMoisture = 40f;
        data.baseWaterTable = data.waterTable = 35f;
        game.run("tick 200");
        assertTrue(level.isRaining() && !level.isThundering());
        // Dry: a high water table with dry soil clears the rain.
        Game.dryClimateUnderPlayer(game);
        game.run("tick 200");
        assertFalse(level.isRaining());
        // Humid: the simulation's storm feedback, which runs before the controller, brings plain rain.
        data.surfaceMoisture = 50f;
        data.deepMoisture = 90f;
        game.run("tick 40");
        assertTrue(level.isRaining() && !level.isThundering());
    }

    @Test
    void chunkLoadAddsSpringsAndUndergroundWaterOnce() {
        game.run("tp 0 0");
        int[] counts = waterCounts();
        // counts[0] is water on top above sea level, and counts[1] is water between y -64 and 0.
        assertTrue(counts[0] > 0, "springs and river recharge above sea level");
        assertTrue(counts[1] > 0, "seepage, aquifer pockets and cave pools underground");
        game.run("/rr rain off");
        // With rain off, 200 ticks must not add underground water, which shows the chunk-load pass
        // does not run again.
        game.run("tick 200");
        assertEquals(counts[1], waterCounts()[1], "applied once per chunk");
    }

    @Test
    void wetlandChunkGetsMudWhenItLoads() {
        ChunkPos far = new ChunkPos(-60, 0);
        // Walks west chunk by chunk from chunk x -60 (block x -960) until the chunk's centre
        // column has grass on top.
        while (!level.getBlockState(Game.top(level, far.getMinBlockX() + 8, 8)).is(Blocks.GRASS_BLOCK)) {
            far = new ChunkPos(far.x - 1, 0);
        }
        // The wet values are set before the player teleports there, and the test expects the
        // centre column to be mud afterwards.
        HydrologyData data = HydrologyHandler.get().getSeededData(level, far);
        data.surfaceMoisture = 100f;
        data.saturation = 90f;
        data.waterTable = 35f;
        game.run("tp " + (far.getMinBlockX() + 8) + " 8");
        BlockPos top = Game.top(level, far.getMinBlockX() + 8, 8);
        assertTrue(level.getBlockState(top).is(Blocks.MUD), "centre column turned to mud");
    }

    /** Water not made by the terrain generator, above sea level and below y 0, around the player. */
    private static int[] waterCounts() {
        int above = 0, below = 0;
        BlockPos p = game.player().blockPosition();
        // Covers a 192 by 192 square, 96 blocks on each side of the player; below adds
        // Game.waterIn's count for y -64 to 0.
        for (int x = p.getX() - 96; x < p.getX() + 96; x++) {
            for (int z = p.getZ() - 96; z < p.getZ() + 96; z++) {
                BlockPos top = Game.top(level, x, z);
                if (top.getY() > level.getSeaLevel() && level.getBlockState(top).is(Blocks.WATER)) above++;
                below += Game.waterIn(level, x, z, -64, 0);
            }
        }
        return new int[] { above, below };
    }
}
