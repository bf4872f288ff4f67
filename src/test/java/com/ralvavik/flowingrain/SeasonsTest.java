/*
 * Tests the effects that follow the Serene Seasons calendar, with days of 24000 ticks. Each test
 * moves time to a whole day to choose the season: day 0 is early spring, day 8 mid spring, day 36
 * mid summer and day 75 winter. All tests share one game, so every test sets the time itself
 * before it relies on a season. The config makes water updates run every 20 ticks with a small
 * erosion rate, which lets erosion be counted in runs per season.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralvavik.flowingrain.hydrology.BiomeRainHandler;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.integration.IntegrationSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import standin.GameRunner;

/**
 * Started with --mod sereneseasons: a sub-season lasts 8 days, a season 24.
 */
class SeasonsTest {
    /**
     * Ticks in one game day.
     */
    static final int DAY = 24000;
    static GameRunner game;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // With an interval of 20, 100 ticks give five runs and 80 ticks give four.
        game = Game.start("waterTickInterval = 20\nerosionRate = 0.01\n", "--mod", "sereneseasons");
        level = game.server().overworld();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void seasonCommandFollowsTheDayTime() {
        game.run("time 0");
        assertTrue(game.run("/hydrology season").startsWith("Season: Serene Seasons: Spring (Early, 0%)"));
        game.run("time " + 8 * DAY);
        // Day 8 ends the first 8-day sub-season, so this is Mid, and 8 of spring's 24 days is 33%.
        assertTrue(game.run("/hydrology season").startsWith("Season: Serene Seasons: Spring (Mid, 33%)"));
        game.run("time " + 36 * DAY);
        // Day 36 is 24 days of spring plus 12 days into summer: the middle sub-season and 50%.
        assertTrue(game.run("/hydrology season").startsWith("Season: Serene Seasons: Summer (Mid, 50%)"));
    }

    @Test
    void biomeRainfallFollowsTheSeason() {
        ChunkPos plains = new ChunkPos(0, 0);
        game.run("time 0");
        // At day 0 the spring rainfall for the plains chunk is the product of these three factors;
        // at day 36 it changes to summer's.
        assertEquals(1.3f * 0.85f * 0.8f, BiomeRainHandler.get().applyBiomeModifiers(level, plains, 1f), 0.0001f);
        game.run("time " + 36 * DAY);
        assertEquals(0.7f * 1.0f * 1.0f, BiomeRainHandler.get().applyBiomeModifiers(level, plains, 1f), 0.0001f);
        // Chunk 100, 0 is desert and gets no rain in any season.
        assertEquals(0f, BiomeRainHandler.get().applyBiomeModifiers(level, new ChunkPos(100, 0), 1f), "desert");
    }

    @Test
    void erosionIsFasterInSpringThanInWinter() {
        // Day 75 is 3 days past the 72 days of spring, summer and autumn, so it falls in winter.
        game.run("time " + 75 * DAY);
        // Offset 0 for winter and 64 for spring, so the spring test never picks a column already
        // watered here.
        BlockPos winterGround = wetGround(0);
        game.run("tick 100");
        assertTrue(level.getBlockState(winterGround).is(Blocks.GRASS_BLOCK), "five winter runs are not enough");
        game.run("time 0");
        BlockPos springGround = wetGround(64);
        game.run("tick 80");
        assertTrue(level.getBlockState(springGround).is(Blocks.SAND), "four spring runs are");
    }

    /** Puts water on a grass column that erosion samples, near the player, and returns the grass. */
    private static BlockPos wetGround(int offset) {
        BlockPos p = game.player().blockPosition();
        // p & ~15 rounds down to the chunk's first block, so 37 gives 32; x then steps by 8 until
        // a match, while z covers 64 blocks in steps of 8.
        for (int x = (p.getX() & ~15) + offset; ; x += 8) {
            for (int z = p.getZ() & ~15; z < (p.getZ() & ~15) + 64; z += 8) {
                // OCEAN_FLOOR ignores water, so one below its height is the ground even under
                // water; a grass block with air above is required.
                BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1, z);
                if (level.getBlockState(ground).is(Blocks.GRASS_BLOCK) && level.isEmptyBlock(ground.above())) {
                    // Flag 3 updates neighbours and clients, so the new water is noticed like any
                    // other placed block.
                    level.setBlock(ground.above(), Blocks.WATER.defaultBlockState(), 3);
                    return ground;
                }
            }
        }
    }

    @Test
    void integrationsAnswerFromTheSeason() {
        IntegrationSystem integration = IntegrationSystem.get();
        BlockPos p = game.player().blockPosition();
        ChunkPos chunk = new ChunkPos(p);
        String status = integration.getIntegrationInfo(level, p).getStatus();
        assertTrue(status.contains("Weather2: Inactive") && status.contains("Serene Seasons: Active"), status);

        game.run("time " + 36 * DAY);
        // Summer evaporation at day 36.
        assertEquals(1.75f, integration.getEvaporationMultiplier(level, chunk), 0.0001f);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
        data.surfaceMoisture = 10f;
        data.deepMoisture = 10f;
        data.waterTable = 60f;
        integration.applySeasonalEffects(level, chunk, data);
        // In the dry summer chunk the seasonal pass lowers the water from 60 to 60.5 on the
        // water-table value and takes surface moisture from 10 to 8.
        assertEquals(60.5f, data.waterTable, 0.0001f);
        assertEquals(8f, data.surfaceMoisture, 0.0001f);
        // 0.4 + 0.5 × 0.3 = 0.55, halved to 0.275 for an arid summer.
        assertEquals((0.4f + 0.5f * 0.3f) * 0.5f, integration.getRainfallMultiplier(level, p), 0.0001f, "arid summer");

        game.run("/rr rain off");
        game.run("time " + 75 * DAY);
        // In winter, with rain off, water freezes at the player's height but not 20 blocks lower.
        assertTrue(integration.shouldFreezeWater(level, p));
        assertFalse(integration.shouldFreezeWater(level, p.offset(0, -20, 0)));
        assertEquals(0.5f, integration.getEvaporationMultiplier(level, chunk));
        ChunkPos sea = new ChunkPos(0, 0);
        while (!level.getBlockState(Game.top(level, sea.getMinBlockX() + 4, 4)).is(Blocks.WATER)) sea = new ChunkPos(sea.x + 1, 0);
        data.surfaceMoisture = 50f;
        integration.applySeasonalEffects(level, sea, data);
        assertTrue(data.surfaceMoisture < 50f, "frozen sea water dries the soil");
        // 0.05 × 0.7 / 0.5 gives 0.07 for the winter placement rate.
        assertEquals(0.05f * 0.7f / 0.5f, integration.getEffectiveWaterPlacementRate(level, p), 0.0001f);
    }

    @Test
    void weatherControllerLeavesTheWeatherToTheSeasons() {
        // Even under the climate that would clear the sky, the rain set here must still be falling
        // 200 ticks later when seasons are loaded.
        game.run("/rr rain on");
        Game.dryClimateUnderPlayer(game);
        game.run("tick 200");
        assertTrue(level.isRaining());
    }
}
