/*
 * Drives the server-side hydrology from game events: chunk unloads and server shutdown are passed
 * to HydrologyHandler. On each server tick whose count is a multiple of the configured interval,
 * it refreshes Config's cached fields, ticks the handler for each level, and then resets
 * WaterRecyclingSystem's per-tick state for each level. The refresh comes before the level ticks
 * so they see the current settings.
 */
package com.ralvavik.flowingrain;

import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.hydrology.WaterRecyclingSystem;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "flowingrain")
public class HydrologyEvents {

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Unload events also fire for client levels; only server levels are passed on, since
        // unloadChunk takes a ServerLevel.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            HydrologyHandler.get().unloadChunk(serverLevel, event.getChunk().getPos());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        HydrologyHandler.get().clearServerState();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // The live config value is read here, not the cached one, so a changed interval applies
        // from the next tick, and Math.max keeps the divisor at least 1.
        long interval = Math.max(1, Config.WATER_TICK_INTERVAL.get());
        long gameTime = server.getTickCount();
        // With the default interval 40, tick 80 gives 80 % 40 = 0 and runs, while tick 81 returns
        // at once, so the cached fields change only on running ticks.
        if (gameTime % interval != 0) return;

        Config.cachedWaterTickInterval = Config.WATER_TICK_INTERVAL.get();
        Config.cachedMaxWaterPerTick = Config.MAX_WATER_PER_TICK.get();
        Config.cachedEnableNonRainTicks = Config.ENABLE_NON_RAIN_TICK.get();
        Config.cachedRainMultiplier = (float) Config.RAIN_MULTIPLIER.get().doubleValue();
        Config.cachedEvaporationRate = (float) Config.EVAPORATION_RATE.get().doubleValue();
        Config.cachedPuddleDensity = (float) Config.PUDDLE_DENSITY.get().doubleValue();
        Config.cachedPuddleMaxDepth = (int) Config.PUDDLE_MAX_DEPTH.get().doubleValue();
        Config.cachedWaterPlacementBatchSize = Config.WATER_PLACEMENT_BATCH_SIZE.get();
        Config.cachedWaterPlacementStabilityWindow = Config.WATER_PLACEMENT_STABILITY_WINDOW.get();
        Config.cachedEnableSeasonalOverride = Config.ENABLE_SEASONAL_OVERRIDE.get();
        Config.cachedSeasonLength = Config.SEASON_LENGTH.get();
        Config.cachedEnableIntelligentPlacement = Config.ENABLE_INTELLIGENT_PLACEMENT.get();
        Config.cachedEnableErosion = Config.ENABLE_EROSION.get();
        Config.cachedErosionRate = (float) Config.EROSION_RATE.get().doubleValue();
        Config.cachedRestorationRate = (float) Config.RESTORATION_RATE.get().doubleValue();
        Config.cachedEnableWaterRecycling = Config.ENABLE_WATER_RECYCLING.get();
        Config.cachedWaterRecyclePercentage = (float) Config.WATER_RECYCLE_PERCENTAGE.get().doubleValue();
        Config.cachedEnableGameplaySystems = Config.ENABLE_GAMEPLAY_SYSTEMS.get();
        Config.cachedEnableVisualEffects = Config.ENABLE_VISUAL_EFFECTS.get();
        Config.cachedEnableEnhancedWorldgen = Config.ENABLE_ENHANCED_WORLDGEN.get();

        for (ServerLevel level : server.getAllLevels()) {
            HydrologyHandler.get().tick(level);
        }

        // A separate second loop, so recycling state is reset only after every level has had its
        // hydrology tick.
        for (ServerLevel level : server.getAllLevels()) {
            WaterRecyclingSystem.get().resetTickState(level);
        }
    }
}
