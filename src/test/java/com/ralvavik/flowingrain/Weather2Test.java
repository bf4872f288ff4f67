/*
 * Checks the Weather2 integration in one game, which the first test starts with the weather2 mod.
 * The tests must therefore run in their @Order: later ones use the static game and level it sets,
 * and they depend on the state earlier ones leave behind, such as the lookup cooldown, the storm
 * near the player and overcast mode. Storms are made with the `storm` command, and time moves with
 * `tick N`.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.ralvavik.flowingrain.integration.IntegrationSystem;
import com.ralvavik.flowingrain.weather.WeatherCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import standin.GameRunner;
import weather2.ServerTickHandler;
import weather2.config.ConfigMisc;
import weather2.weathersystem.storm.StormObject;

/**
 * Started with --mod weather2. The tests run in order: the first Weather2 checks happen once per
 * game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Weather2Test {
    static GameRunner game;
    static ServerLevel level;

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    @Order(1)
    void overcastIsSwitchedOnAtStartupAndAtTheFirstCheck() throws Exception {
        // Checked before the game starts, so the later true can only come from startup.
        assertFalse(ConfigMisc.overcastMode);
        game = Game.start("waterTickInterval = 20\nrainMultiplier = 3.0\n", "--mod", "weather2");
        level = game.server().overworld();
        assertTrue(ConfigMisc.overcastMode, "switched on at startup");
        assertFalse(WeatherCompat.isDegraded(), "Weather2 works before any weather query");
        assertEquals("Weather2 overcast mode DISABLED", game.run("/rr w2 overcast off"));
        assertFalse(ConfigMisc.overcastMode);
        // Forty ticks after the command turned it off, the mod must notice, log the message and
        // switch overcast mode back on.
        String out = game.run("tick 40");
        assertTrue(out.contains("[FlowingRain] Weather2 overcast mode was OFF. It has now been automatically enabled."), out);
        assertTrue(ConfigMisc.overcastMode);
    }

    @Test
    @Order(2)
    void managerLookupFailureIsRetriedAfterItsCooldown() {
        BlockPos pos = game.player().blockPosition();
        // The check in the first test left the compat layer degraded, because no Weather2 manager
        // existed yet.
        assertTrue(WeatherCompat.isDegraded(), "no weather system yet");
        game.run("storm " + pos.getX() + " " + pos.getZ() + " 1");
        game.run("tick 20");
        // Twenty ticks is still within the retry cooldown, so the storm's rain reads 0 here.
        assertEquals(0f, WeatherCompat.getRainIntensityAt(level, pos), "still cooling down");
        game.run("tick 200");
        // After 200 more ticks the lookup has been retried, and the storm's rain reads 0.3 × 0.75
        // = 0.225.
        assertEquals(0.3f * 0.75f, WeatherCompat.getRainIntensityAt(level, pos), 0.0001f, "stage 1 at half its stage");
        assertEquals(0.1875f, WeatherCompat.getWindStrength(level), 0.0001f);
        assertTrue(WeatherCompat.isRaining(level));
    }

    @Test
    @Order(3)
    void stormNearThePlayerWetsTheGroundWithoutVanillaRain() {
        game.run("tp 200 200");
        float before = Game.value(game.run("/hydrology here"), "Surface Moisture");
        game.run("storm 200 200 9");
        game.run("tick 400");
        // Vanilla rain stays off, so the rise in moisture must come from the Weather2 storm.
        assertFalse(level.isRaining(), "no vanilla rain");
        float wet = Game.value(game.run("/hydrology here"), "Surface Moisture");
        assertTrue(wet > before, before + " -> " + wet);
        int filled = 0;
        BlockPos p = game.player().blockPosition();
        // Scans a 17 by 17 square around the player, from 20 blocks below to 39 blocks above.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = -20; y < 40; y++) {
                    BlockPos pos = p.offset(x, y, z);
                    // Only the root rain filler places flowing water of level 1.
                    if (level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos).getValue(LiquidBlock.LEVEL) == 1) filled++;
                }
            }
        }
        assertTrue(filled > 0, "the root rain filler sees the storm's rain");

        IntegrationSystem integration = IntegrationSystem.get();
        String status = integration.getIntegrationInfo(level, p).getStatus();
        assertTrue(status.contains("Weather2: Active") && status.contains("Serene Seasons: Vanilla"), status);
        // The expected multiplier is 0.5 + 1.5 × 0.75 = 1.625.
        assertEquals(0.5f + 1.5f * 0.75f, integration.getRainfallMultiplier(level, p), 0.0001f);

        // This is 900 blocks west of the storm at (200, 200), and moisture there must drop over
        // 200 ticks.
        game.run("tp -700 200");
        float far = Game.value(game.run("/hydrology here"), "Surface Moisture");
        game.run("tick 200");
        assertTrue(Game.value(game.run("/hydrology here"), "Surface Moisture") < far, "no storm rain far away");
    }

    @Test
    @Order(4)
    void weatherCommandsReachTheStorms() {
        assertEquals("Weather2 overcast mode ENABLED", game.run("/rr w2 overcast on"));
        assertTrue(ConfigMisc.overcastMode);
        assertEquals("Forced Weather2 storm intensity: 2.5", game.run("/rr w2 storm 2.5"));
        // Every storm in the dimension's manager must now carry the forced intensity.
        for (StormObject storm : ServerTickHandler.getWeatherManagerFor(level.dimension()).getStormObjects()) {
            assertEquals(2.5f, storm.intensity);
        }
        assertEquals("Weather2 loaded: true", game.run("/rr w2 debug"));
    }

    @Test
    @Order(5)
    void weatherControllerLeavesTheWeatherToWeather2() {
        game.run("/rr rain on");
        // Unlike in WorldTest, where a dry climate clears the rain, here the sky must stay raining
        // under Weather2.
        Game.dryClimateUnderPlayer(game);
        game.run("tick 200");
        assertTrue(level.isRaining(), "a dry chunk does not clear Weather2's sky");
    }
}
