/*
 * Runs one game for the class, started from config text, and checks the water simulation through
 * the world and the `/hydrology here` readout. Tests drive the server with console commands,
 * chiefly teleports and `tick N`, and parse values with the Game helpers. The game and overworld
 * are static and shared, so later tests see the world that earlier ones changed; most of them
 * first teleport or set `/rr rain`.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import standin.GameRunner;

class SimulationTest {
    static GameRunner game;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // The 20-tick interval is what the first test times, and the 3.0 rain multiplier speeds up
        // the rain test.
        game = Game.start("waterTickInterval = 20\nrainMultiplier = 3.0\nerosionRate = 0.01\n"
                + "radiusMode = \"RENDER\"\nwaterRecyclePercentage = 0.5\n");
        level = game.server().overworld();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void configIntervalIsReadFromTheFile() {
        game.run("tick 1");
        String first = game.run("/hydrology here");
        // Together the 1, 19 and 1 ticks require the readout to hold still for 19 ticks and then
        // change on the next one, so a step must fall exactly there, as a 20-tick interval allows.
        game.run("tick 19");
        assertEquals(first, game.run("/hydrology here"), "no simulation between intervals");
        game.run("tick 1");
        assertNotEquals(first, game.run("/hydrology here"), "the simulation ran at tick 20, not 40");
    }

    @Test
    void rainPlacesWaterAndRaisesMoistureUntilItStops() {
        game.run("tp 200 200");
        float dry = Game.value(game.run("/hydrology here"), "Surface Moisture");
        ChunkPos center = new ChunkPos(game.player().blockPosition());
        int puddles = 0;
        game.run("/rr rain on");
        game.run("tick 400");
        // Scans x and z from the chunk's first block minus 160 up to plus 175, that is the
        // player's chunk and 10 chunks on each side, 336 by 336 columns.
        for (int x = center.getMinBlockX() - 160; x < center.getMinBlockX() + 176; x++) {
            for (int z = center.getMinBlockZ() - 160; z < center.getMinBlockZ() + 176; z++) {
                BlockPos top = Game.top(level, x, z);
                // Only water above sea level counts, so oceans and rivers at sea level do not pass
                // as rain puddles.
                if (level.getBlockState(top).is(Blocks.WATER) && top.getY() > level.getSeaLevel()) puddles++;
            }
        }
        assertTrue(puddles > 0, "rain water stands on the ground");
        float wet = Game.value(game.run("/hydrology here"), "Surface Moisture");
        assertTrue(wet > dry, dry + " -> " + wet);
        game.run("/rr rain off");
        // One dry simulation step; longer would let the wet chunks bring the rain back.
        game.run("tick 20");
        assertTrue(Game.value(game.run("/hydrology here"), "Surface Moisture") < wet);
    }

    @Test
    void wetSoilErodesToSandAndIsRestoredWhenDry() {
        game.run("tp -300 40");
        ChunkPos chunk = new ChunkPos(game.player().blockPosition());
        BlockPos ground = null;
        // Tries four columns, at chunk offsets 0 and 8 on each axis; the test needs one of them to
        // have grass on top, because ground is used below.
        for (int dx = 0; dx < 16 && ground == null; dx += 8) {
            for (int dz = 0; dz < 16 && ground == null; dz += 8) {
                int x = chunk.getMinBlockX() + dx, z = chunk.getMinBlockZ() + dz;
                // OCEAN_FLOOR skips water, so one below its height is the top solid block even
                // under a pond.
                BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1, z);
                if (level.getBlockState(top).is(Blocks.GRASS_BLOCK)) ground = top;
            }
        }
        BlockPos water = ground.above();
        game.run("setblock " + water.getX() + " " + water.getY() + " " + water.getZ() + " water");
        boolean eroded = false;
        // Waits for up to ten 20-tick steps, 200 ticks, and stops as soon as the grass has turned
        // to sand.
        for (int i = 0; i < 10 && !eroded; i++) {
            game.run("tick 20");
            eroded = level.getBlockState(ground).is(Blocks.SAND);
        }
        assertTrue(eroded, "grass under standing water became sand");
        game.run("tick 60");
        assertTrue(level.getBlockState(ground).is(Blocks.SAND), "stays sand while the water stands");
        game.run("setblock " + water.getX() + " " + water.getY() + " " + water.getZ() + " air");
        game.run("tick 60");
        assertTrue(level.getBlockState(ground).is(Blocks.GRASS_BLOCK), "restored when dry");
    }

    @Test
    void snowOnTheGroundMeltsIntoTheSoil() {
        game.run("/rr rain off");
        game.run("tp 3200 0");
        BlockPos p = game.player().blockPosition();
        assertTrue(level.getBlockState(p.below()).is(Blocks.SNOW));
        com.ralvavik.flowingrain.hydrology.HydrologyData data = com.ralvavik.flowingrain.hydrology.HydrologyHandler.get()
                .getSeededData(level, new ChunkPos(p));
        // With moisture zeroed and rain off, any rise over the next 100 ticks, five steps, must
        // come from melting snow; the water table is pinned to 40 as both base and current value.
        data.surfaceMoisture = 0f;
        data.deepMoisture = 0f;
        data.baseWaterTable = data.waterTable = 40f;
        game.run("tick 100");
        assertTrue(data.surfaceMoisture > 0f && data.deepMoisture > 0f, "melt water without rain");
    }

    @Test
    void recyclingMovesWaterOutsideSimulationDistanceWithoutChangingTheTotal() {
        game.run("/rr rain off");
        game.run("tp 0 0");
        ChunkPos center = new ChunkPos(game.player().blockPosition());
        List<int[]> columns = new ArrayList<>();
        for (int cx = -10; cx <= 10; cx++) {
            for (int cz = -10; cz <= 10; cz++) {
                // Skips the 17 by 17 chunks within 8 of the centre and keeps a ring 9 to 10 chunks
                // out: 441 − 289 = 152 chunks, four columns each, 608 columns in all.
                if (Math.max(Math.abs(cx), Math.abs(cz)) <= 8) continue;
                for (int dx = 0; dx < 16; dx += 8) {
                    for (int dz = 0; dz < 16; dz += 8) {
                        columns.add(new int[] { (center.x + cx) * 16 + dx, (center.z + cz) * 16 + dz });
                    }
                }
            }
        }
        int[] before = columns.stream().mapToInt(c -> Game.waterIn(level, c[0], c[1], 30, 140)).toArray();
        game.run("tick 60");
        int[] after = columns.stream().mapToInt(c -> Game.waterIn(level, c[0], c[1], 30, 140)).toArray();
        int lost = 0, gained = 0;
        // lost sums the per-column decreases and gained sums the increases; counts {3, 0} becoming
        // {1, 2} give 2 and 2, so equality means the ring kept its total.
        for (int i = 0; i < before.length; i++) {
            lost += Math.max(0, before[i] - after[i]);
            gained += Math.max(0, after[i] - before[i]);
        }
        assertTrue(lost > 0, "water taken from sinks");
        assertEquals(lost, gained, "each removed block balances a placed one");
    }
}
