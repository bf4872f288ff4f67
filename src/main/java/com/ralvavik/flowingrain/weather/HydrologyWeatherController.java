/*
 * Every 200 server ticks, while the cached seasonal-override flag is on, averages the hydrology of
 * the chunks that each level's players stand in and adjusts that level's weather from those
 * averages. Levels without players are skipped, and no level is changed while Weather2 or Serene
 * Seasons is present.
 */
package com.ralvavik.flowingrain.weather;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "flowingrain")
public class HydrologyWeatherController {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        if (!Config.cachedEnableSeasonalOverride) {
            return;
        }

        long time = server.getTickCount();
        // At the standard 20 ticks per second this runs about every 10 seconds.
        if (time % 200L != 0) return;

        for (ServerLevel level : server.getAllLevels()) {
            processLevelWeather(level);
        }
    }

    private static void processLevelWeather(ServerLevel level) {
        float totalMoisture = 0;
        float totalDeep = 0;
        float totalSat = 0;
        float totalWT = 0;
        int count = 0;

        // Each player adds one sample, so a chunk holding two players counts twice in the
        // averages.
        for (ServerPlayer player : level.players()) {
            ChunkPos chunk = new ChunkPos(player.blockPosition());
            HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

            totalMoisture += data.surfaceMoisture;
            totalDeep += data.deepMoisture;
            totalSat += data.saturation;
            totalWT += data.waterTable;
            count++;
        }

        if (count == 0) return;

        float avgMoisture = totalMoisture / count;
        float avgDeep = totalDeep / count;
        float avgSat = totalSat / count;
        float avgWT = totalWT / count;

        if (WeatherCompat.hasWeather2()) return;

        if (SereneSeasonsCompat.hasSereneSeasons()) {
            return;
        }

        // The weather is forced clear for 12000 ticks only when all three averages are low. This
        // check runs even during rain, so dry ground can end a storm.
        if (avgWT < 20f && avgMoisture < 25f && avgSat < 30f) {
            level.setWeatherParameters(12000, 0, false, false);
            return;
        }

        // Beyond this point rain is only started, never stopped. When both conditions hold, the
        // second call replaces the first and adds thunder; for example, saturation 80 with deep
        // moisture 75 triggers both.
        if (level.isRaining()) return;

        if (avgMoisture > 50f || avgDeep > 60f) {
            level.setWeatherParameters(0, 12000, true, false);
        }

        if (avgSat > 75f && avgDeep > 70f) {
            level.setWeatherParameters(0, 12000, true, true);
        }
    }
}
