/*
 * All tests share one game, started once and stopped after the last test. climate writes moisture
 * values straight into the seeded data of a chunk in row z = 0 and hands back a position at its
 * centre. Each test uses its own chunk numbers, 1 to 4, so a test's climate is never overwritten
 * by another test. The helpers are then asked about those positions, and their answers are
 * compared with the values a wetland or an arid chunk should give. The terrain tests search the
 * generated land around the origin for a coast or a downhill run to the sea, so they rely on that
 * land existing within 100 blocks.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralvavik.flowingrain.farming.HydrologyFishing;
import com.ralvavik.flowingrain.farming.HydrologyGameplaySystems;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.hydrology.TerrainAnalyzer;
import com.ralvavik.flowingrain.hydrology.WaterRecyclingSystem;
import com.ralvavik.flowingrain.integration.IntegrationSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import standin.GameRunner;

/**
 * The public helpers other code can call: fishing, gameplay multipliers, terrain analysis and the
 * perpetual-flow feature.
 */
class HelpersTest {
    /**
     * Shared by every test and set up once in start.
     */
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
     * Overwrites three fields of the chunk's seeded data and returns its centre column at y 64;
     * chunk 2, for example, gives x 32 + 8 = 40, z 8.
     */
    private static BlockPos climate(int chunkX, float surface, float saturation, float waterTable) {
        ChunkPos chunk = new ChunkPos(chunkX, 0);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
        data.surfaceMoisture = surface;
        data.saturation = saturation;
        data.waterTable = waterTable;
        return new BlockPos(chunk.getMinBlockX() + 8, 64, 8);
    }

    @Test
    void fishingFollowsTheChunkClimate() {
        // 95 surface moisture, 90 saturation and a water table at 20 make the wetland profile; 10,
        // 8 and 70 make the arid one.
        BlockPos wetland = climate(1, 95f, 90f, 20f);
        BlockPos arid = climate(2, 10f, 8f, 70f);
        assertEquals(2.0f, HydrologyFishing.getFishingLuckModifier(level, wetland));
        assertEquals(0.8f, HydrologyFishing.getFishingLuckModifier(level, arid));
        HydrologyFishing.FishingQualityInfo info = HydrologyFishing.getFishingQualityInfo(level, wetland);
        assertEquals("Excellent", info.getQualityDisplay());
        assertTrue(info.hasTreasureBonus() && info.hasPerpetualFlow);
        assertEquals("Poor", HydrologyFishing.getFishingQualityInfo(level, arid).getQualityDisplay());

        ItemStack cod = new ItemStack(Items.COD);
        // assertSame requires the very same stack back, so in arid water the catch is neither
        // changed nor copied.
        assertSame(cod, HydrologyFishing.modifyFishingLoot(level, arid, cod), "arid water never improves a catch");
        Set<Item> caught = new HashSet<>();
        // Sixty draws, one tick apart, give the random loot choice enough tries to keep some cod
        // and swap others for salmon.
        for (int i = 0; i < 60; i++) {
            game.run("tick 1");
            caught.add(HydrologyFishing.modifyFishingLoot(level, wetland, new ItemStack(Items.COD)).getItem());
        }
        assertTrue(caught.contains(Items.COD) && caught.contains(Items.SALMON), caught.toString());
    }

    @Test
    void gameplayMultipliersFollowTheChunkClimate() {
        HydrologyGameplaySystems systems = HydrologyGameplaySystems.get();
        // Chunks 3 and 4, so that the fishing test's chunks 1 and 2 keep their climate.
        BlockPos wetland = climate(3, 95f, 90f, 20f);
        BlockPos arid = climate(4, 10f, 8f, 70f);
        assertEquals(1.2f, systems.getCropGrowthMultiplier(level, wetland));
        assertEquals(0.8f, systems.getCropGrowthMultiplier(level, arid));
        assertEquals(1.5f, systems.getFishingQualityMultiplier(level, wetland));
        assertEquals(0.7f, systems.getFishingQualityMultiplier(level, arid));
        // A frog spawns twice as often in the wetland, while a cow spawns half as often in the
        // arid chunk.
        assertEquals(2.0f, systems.getWildlifeSpawnMultiplier(level, wetland, EntityType.FROG));
        assertEquals(0.5f, systems.getWildlifeSpawnMultiplier(level, arid, EntityType.COW));
        // A zombie gets the neutral 1.0 even in the arid chunk, so this multiplier leaves it
        // unscaled.
        assertEquals(1.0f, systems.getWildlifeSpawnMultiplier(level, arid, EntityType.ZOMBIE));
        // 0.95 matches the 95 surface moisture set for the wetland.
        assertEquals(0.95f, systems.getHydrationLevel(level, wetland), 0.001f);

        BlockPos sea = seaColumn();
        // One block above the sea surface lies within radius 4 of natural water; 40 blocks above
        // the water does not.
        assertTrue(systems.isNearNaturalWater(level, sea.above(), 4));
        assertTrue(systems.shouldApplyWaterBonus(level, sea.above()));
        assertFalse(systems.isNearNaturalWater(level, sea.offset(0, 40, 0), 4), "water far below does not count");
    }

    @Test
    void terrainAnalysisFollowsTheTerrain() {
        TerrainAnalyzer analyzer = TerrainAnalyzer.get();
        // Each step of the traced path must be strictly lower than the one before it, and the walk
        // stops after at most 30 steps.
        List<BlockPos> path = analyzer.traceFlowPath(level, startAboveTheSea(), 30);
        assertTrue(path.size() > 2);
        for (int i = 1; i < path.size(); i++) assertTrue(path.get(i).getY() < path.get(i - 1).getY(), "always downhill");
        // The walk stops where no neighbour lies lower, so asking again from its last position
        // finds no direction.
        assertEquals(null, analyzer.findDownhillDirection(level, path.get(path.size() - 1)), "ends where nothing is lower");

        // Up to 5 spots in chunk 1, 1; each must score above 0.3, come no better than the one
        // before it, and sit one block above its column's top block.
        List<BlockPos> spots = analyzer.findOptimalWaterLocations(level, new ChunkPos(1, 1), 5);
        // Starts at Float.MAX_VALUE so that the first spot always passes the ordering check.
        float last = Float.MAX_VALUE;
        for (BlockPos spot : spots) {
            float potential = analyzer.analyze(level, spot).flowPotential;
            assertTrue(potential > 0.3f && potential <= last, "best first, above 0.3");
            assertEquals(Game.top(level, spot.getX(), spot.getZ()).getY() + 1, spot.getY());
            last = potential;
        }
    }

    @Test
    void perpetualFlowMovesWaterFromThePoolToTheTop() {
        BlockPos start = startAboveTheSea();
        // The same 16-step path the feature builds on: its first position is the top, and the
        // block under its last position is the pool.
        List<BlockPos> path = TerrainAnalyzer.get().traceFlowPath(level, start, 16);
        BlockPos top = path.get(0);
        BlockPos pooled = path.get(path.size() - 1).below();
        WaterRecyclingSystem.get().createPerpetualFlowFeature(level, start, 16);
        assertTrue(level.getBlockState(top).is(Blocks.WATER), "source at the top");
        // After the call, the top holds a water source and the pool block is air, so the water has
        // moved up the path rather than been added.
        assertTrue(level.getBlockState(pooled).isAir(), "taken from the pool");
    }

    @Test
    void integrationsFallBackWithoutWeather2OrSereneSeasons() {
        // With neither mod loaded, every answer must come from the fallbacks.
        IntegrationSystem integration = IntegrationSystem.get();
        BlockPos p = game.player().blockPosition();
        String status = integration.getIntegrationInfo(level, p).getStatus();
        assertTrue(status.contains("Weather2: Inactive") && status.contains("Serene Seasons: Vanilla"), status);
        assertEquals(1.0f, integration.getRainfallMultiplier(level, p));
        assertFalse(integration.shouldFreezeWater(level, p));
        // The built-in year lasts 4 seasons of 7 days, so its first quarter is a long "summer".
        assertEquals(1.5f, integration.getEvaporationMultiplier(level, new ChunkPos(p)));
        game.run("tick 200");
        // Still 1.5 after 200 ticks, which is far short of the 7 days a built-in season lasts.
        assertEquals(1.5f, integration.getEvaporationMultiplier(level, new ChunkPos(p)));
        // substring(8) drops the 8 characters of "Season: ", leaving only the season's name.
        assertEquals("Built-in: Spring", game.run("/hydrology season").lines().findFirst().get().substring(8));
    }

    /** A surface spot on dry land whose downhill path of at most 16 steps ends in the sea. */
    private static BlockPos startAboveTheSea() {
        // Scans the 200 by 200 square around the origin for the first start that qualifies.
        for (int x = -100; x < 100; x++) {
            for (int z = -100; z < 100; z++) {
                BlockPos start = Game.top(level, x, z).above();
                // Skips starts lower than 4 above sea level; with sea level 63, a start must be at
                // least at y 67.
                if (start.getY() < level.getSeaLevel() + 4) continue;
                List<BlockPos> path = TerrainAnalyzer.get().traceFlowPath(level, start, 16);
                BlockPos end = path.get(path.size() - 1);
                // Accepts a path of more than 2 positions whose last position is one above sea
                // level, resting on water, for example y 64 with water at y 63.
                if (path.size() > 2 && level.getBlockState(end.below()).is(Blocks.WATER) && end.getY() == level.getSeaLevel() + 1) return start;
            }
        }
        // Fails when no column near spawn qualifies.
        throw new AssertionError("no downhill path to the sea");
    }

    /** A sea column with dry land rising six blocks to its west. */
    private static BlockPos seaColumn() {
        // Scans the same 200 by 200 square.
        for (int x = -100; x < 100; x++) {
            for (int z = -100; z < 100; z++) {
                BlockPos top = Game.top(level, x, z);
                // The top block must be water exactly at sea level, and the column six blocks to
                // the west must rise more than 3 above sea level.
                if (top.getY() == level.getSeaLevel() && level.getBlockState(top).is(Blocks.WATER)
                        && Game.top(level, x - 6, z).getY() > level.getSeaLevel() + 3) {
                    return top;
                }
            }
        }
        // Fails when no such coast lies near spawn.
        throw new AssertionError("no coast near spawn");
    }
}
