/*
 * Runs the /hydrology and /rr commands as the player and checks both their replies and their
 * effect on the world. All tests share one game, started once and stopped after the last test, so
 * weather, time, Weather2 settings and placed blocks carry from one test to the next. The operator
 * level is the exception: it is reset to 4 before every test, because one test drops it to 0 and
 * JUnit does not fix the order of tests.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import standin.GameRunner;

class CommandsTest {
    /**
     * Prefix of the reply when the player's permission level hides a command entirely.
     */
    static final String UNKNOWN = "Unknown or incomplete command";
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

    @BeforeEach
    void op() {
        // Puts back full operator rights, which the permission test removes.
        game.run("op 4");
    }

    @Test
    void hydrologySubcommands() {
        String survey = game.run("/hydrology survey 2");
        // The survey lists each radius from the one asked down to 1, with how many chunks it
        // sampled: 13 for radius 2, 5 for radius 1.
        assertTrue(survey.contains("r=2 chunks (13 sampled)") && survey.contains("r=1 chunks (5 sampled)"), survey);

        BlockPos p = game.player().blockPosition();
        // A water block at y 80 above the player gives clearwater at least one block to remove;
        // afterwards that spot must be air.
        game.run("setblock " + p.getX() + " 80 " + p.getZ() + " water");
        assertTrue(game.run("/hydrology clearwater").matches("Cleared [1-9][0-9]* water block\\(s\\) in chunk"));
        assertTrue(level.getBlockState(new BlockPos(p.getX(), 80, p.getZ())).isAir());

        ChunkPos chunk = new ChunkPos(p);
        // An extreme surface moisture makes the reset visible: afterwards it must equal the
        // chunk's regional baseline.
        HydrologyHandler.get().getSeededData(level, chunk).surfaceMoisture = 99f;
        assertEquals("Reset hydrology data for chunk", game.run("/hydrology reset"));
        String here = game.run("/hydrology here");
        assertEquals(Game.value(here, "Regional Baseline"), Game.value(here, "Surface Moisture"), 0.001f);

        // Clears the rain so that the status line reads "Clear".
        game.run("/rr rain off");
        assertTrue(game.run("/hydrology status").startsWith("Weather: Clear"));
        game.run("time 0");
        assertTrue(game.run("/hydrology season").startsWith("Season: Built-in: Spring"));
        // 168000 ticks is 7 days of 24000, the first day of the built-in summer.
        game.run("time 168000");
        assertTrue(game.run("/hydrology season").startsWith("Season: Built-in: Summer"));
    }

    @Test
    void operatorOnlyPathsWithoutPermission() {
        // Without permission, survey, reset and /rr are hidden altogether, clearwater is visible
        // but refuses with a message, and "here" stays open to everyone.
        game.run("op 0");
        assertTrue(game.run("/hydrology survey 2").startsWith(UNKNOWN));
        assertTrue(game.run("/hydrology reset").startsWith(UNKNOWN));
        assertTrue(game.run("/rr rain on").startsWith(UNKNOWN));
        assertEquals("Requires permission level 2.", game.run("/hydrology clearwater"));
        assertTrue(game.run("/hydrology here").startsWith("Hydrology: "));
    }

    @Test
    void rainCommandsChangeTheWeather() {
        assertEquals("Vanilla rain enabled", game.run("/rr rain on"));
        assertTrue(level.isRaining());
        assertTrue(game.run("/hydrology status").startsWith("Weather: Rain"));
        assertEquals("Rain level set to 0.5", game.run("/rr rain level 0.5"));
        // A partial tick of 1 returns the rain level as just set, with no blending from the
        // previous tick.
        assertEquals(0.5f, level.getRainLevel(1f));
        // The level argument only accepts 0 to 1, so 2 is refused by the argument parser before
        // the command runs.
        assertEquals("Float must not be more than 1.0, found 2.0", game.run("/rr rain level 2"));
        assertEquals("Vanilla rain disabled", game.run("/rr rain off"));
        assertFalse(level.isRaining());
    }

    @Test
    void weather2CommandsWithoutWeather2() {
        // Without Weather2 loaded, the w2 commands still answer and keep their settings, and debug
        // reports that the mod is absent.
        assertEquals("Weather2 overcast mode ENABLED", game.run("/rr w2 overcast on"));
        assertEquals("Forced Weather2 storm intensity: 2.5", game.run("/rr w2 storm 2.5"));
        assertEquals("Weather2 loaded: false", game.run("/rr w2 debug"));
    }

    @Test
    void probePrintsTheChunksHydrology() {
        // x 40 and z 40 lie in chunk 2, 2, because 40 >> 4 = 2, which is what the probe's last
        // line must name.
        game.run("tp 40 40");
        String out = game.run("use flowingrain:hydrology_probe");
        assertTrue(out.contains("[Hydrology Probe] ") && out.contains("Water Table Depth: ") && out.endsWith("Chunk: 2, 2"), out);
    }
}
