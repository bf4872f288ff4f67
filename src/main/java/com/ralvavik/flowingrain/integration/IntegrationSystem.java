package com.ralvavik.flowingrain.integration;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.weather.SereneSeasonsCompat;
import com.ralvavik.flowingrain.weather.WeatherCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.ModList;

/**
 * Integrates FlowingRain with other mods for enhanced realism
 * Connects hydrology system with weather (Weather2) and seasons (Serene Seasons)
 */
public class IntegrationSystem {
    
    /**
     * One shared instance, so callers always go through get() and the class holds no per-level
     * state.
     */
    private static final IntegrationSystem INSTANCE = new IntegrationSystem();
    
    public static IntegrationSystem get() {
        return INSTANCE;
    }
    
    /**
     * Get evaporation multiplier based on seasonal and weather conditions
     */
    public float getEvaporationMultiplier(ServerLevel level, ChunkPos chunk) {
        // Starts at 1.0 so a disabled flag, an unknown season number or the vanilla mid-band all
        // leave evaporation unchanged.
        float multiplier = 1.0F;
        // Feature flag - disable seasonal integration if not wanted
        if (!Config.cachedEnableSeasonalOverride) {
            return multiplier;
        }
        
        // Seasonal effects (if Serene Seasons is present)
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            int season = SereneSeasonsCompat.getCurrentSeason(level);
            float seasonProgress = SereneSeasonsCompat.getSeasonProgress(level);
            
            // Summer: high evaporation
            if (season == 1) {
                // Scales with progress through summer, e.g. progress 0.5 gives 1.5 + 0.25 = 1.75.
                multiplier = 1.5F + (seasonProgress * 0.5F);  // 1.5-2.0x
            }
            // Spring: moderate evaporation
            else if (season == 0) {
                multiplier = 1.0F;
            }
            // Fall: moderate-low evaporation
            else if (season == 2) {
                multiplier = 0.8F;
            }
            // Winter: very low evaporation (frozen/cold)
            else if (season == 3) {
                multiplier = 0.5F;
            }
        } else {
            // Vanilla: use game time as proxy for seasons
            long gameTime = level.getGameTime();
            // The year here is four seasons of seasonLength days of 24000 ticks; e.g. with 7-day
            // seasons game time 100000 gives 100000 / 672000, about 0.149.
            long yearTicks = 4L * Config.cachedSeasonLength * 24000L;
            float yearPhase = (gameTime % yearTicks) / (float) yearTicks;
            
            // Phases 0.25 to 0.35 and 0.65 to 0.75 match neither band and keep the 1.0 multiplier.
            if (yearPhase > 0.75F || yearPhase < 0.25F) {
                multiplier = 1.5F;  // "Summer" period
            } else if (yearPhase > 0.35F && yearPhase < 0.65F) {
                multiplier = 0.7F;  // "Winter" period
            }
        }
        
        // Weather effects (if Weather2 is present)
        if (WeatherCompat.hasWeather2()) {
            // Samples near the chunk centre at a fixed height of 64, whatever the actual terrain
            // height.
            float rainIntensity = WeatherCompat.getRainIntensityAt(level, 
                new BlockPos(chunk.getMinBlockX() + 8, 64, chunk.getMinBlockZ() + 8));
            
            // Active storms reduce evaporation (clouds/humidity)
            if (rainIntensity > 0.7F) {
                // A heavy storm combined with summer peak gives 2.0 * 0.3 = 0.6.
                multiplier *= 0.3F;  // Heavy storm
            } else if (rainIntensity > 0.4F) {
                multiplier *= 0.6F;  // Moderate rain
            }
            
            // The wind strength is read but its result is not used in the multiplier.
            WeatherCompat.getWindStrength(level);
        }
        
        return multiplier;
    }
    
    /**
     * Get rainfall multiplier for a chunk position based on seasons
     */
    public float getRainfallMultiplier(ServerLevel level, BlockPos pos) {
        // Feature flag
        if (!Config.cachedEnableSeasonalOverride) {
            return 1.0F;
        }
        // Season numbers outside 0 to 3 fall through the switch and keep 1.0.
        float multiplier = 1.0F;
        
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            int season = SereneSeasonsCompat.getCurrentSeason(level);
            float seasonProgress = SereneSeasonsCompat.getSeasonProgress(level);
            
            switch (season) {
                case 0: // Spring
                    multiplier = 1.8F + (seasonProgress * 0.2F);  // Rainy season 1.8-2.0x
                    break;
                case 1: // Summer
                    multiplier = 0.4F + (seasonProgress * 0.3F);  // Dry season 0.4-0.7x
                    // Enhance Summer (Dry) further based on arid status
                    ChunkPos chunk = new ChunkPos(pos);
                    // Only summer needs the chunk's hydrology data, so it is looked up only in
                    // this case.
                    HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
                    // Combined with the summer range this gives 0.2 to 0.35 for arid chunks.
                    if (data.isArid()) multiplier *= 0.5F; // Halve rainfall in already dry areas during summer
                    break;
                case 2: // Fall
                    multiplier = 1.2F;  // Wet season 1.2x
                    break;
                case 3: // Winter
                    // Winter = snow instead of rain
                    if (level.isRaining() && pos.getY() > 60) {
                        multiplier = 0.3F;  // Reduce rain-based water at altitude
                    } else {
                        multiplier = 0.7F;
                    }
                    break;
            }
        }
        
        // Weather2 enhances rainfall intensity
        if (WeatherCompat.hasWeather2()) {
            float localIntensity = WeatherCompat.getRainIntensityAt(level, pos);
            // Intensity 0 halves rainfall and intensity 1 doubles it, e.g. 0.4 gives 0.5 + 0.6 =
            // 1.1.
            multiplier *= (0.5F + (localIntensity * 1.5F));  // 0.5-2.0x based on storm
        }
        
        return multiplier;
    }
    
    /**
     * Check if water should freeze at this position (Serene Seasons winter)
     */
    public boolean shouldFreezeWater(ServerLevel level, BlockPos pos) {
        // Without Serene Seasons, freezing never happens, even though the vanilla time proxy is
        // used elsewhere.
        if (!SereneSeasonsCompat.hasSereneSeasons()) {
            return false;
        }
        
        int season = SereneSeasonsCompat.getCurrentSeason(level);
        if (season != 3) {
            return false;
        }
        
        // In winter, shallow water sources can freeze
        int y = pos.getY();
        // Positions within 5 blocks below the surface heightmap, or above it, count as freezable.
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE,
            pos.getX(), pos.getZ());
        
        // Freeze surface water, but not deep water
        return y > surfaceY - 5;
    }
    
    /**
     * Apply seasonal moisture adjustments to hydrology data
     */
    public void applySeasonalEffects(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        // Winter and summer checks are separate, but a single season number can match only one of
        // them.
        if (!Config.cachedEnableSeasonalOverride) return;
        // Winter: reduce surface moisture (frozen)
        if (SereneSeasonsCompat.hasSereneSeasons() && 
            SereneSeasonsCompat.getCurrentSeason(level) == 3) {
            
            applyWinterEffects(level, chunk, data);
        }
        
        // Summer: increase drought tendency
        if (SereneSeasonsCompat.hasSereneSeasons() && 
            SereneSeasonsCompat.getCurrentSeason(level) == 1) {
            
            applySummerEffects(level, chunk, data);
        }
    }
    
    /**
     * Changes only the data object; no block in the level is modified.
     */
    private void applyWinterEffects(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        // In winter, water is often frozen on surface
        // Reduce surface moisture for each sampled water block
        
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        int maxX = chunk.getMaxBlockX();
        int maxZ = chunk.getMaxBlockZ();
        
        // Sample surface water positions
        for (int x = minX + 4; x < maxX; x += 8) {
            for (int z = minZ + 4; z < maxZ; z += 8) {
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                // Samples the surface block, one below the first free block of the heightmap.
                BlockPos pos = new BlockPos(x, surfaceY - 1, z);
                // Each water sample near the surface cuts moisture again, so four hits leave
                // 0.3^4, about 0.008 of the original.
                
                // Water near the surface counts as frozen
                if (level.getBlockState(pos).is(Blocks.WATER) && pos.getY() > surfaceY - 3) {
                    // Only the moisture view is adjusted, blocks are left unchanged
                    data.surfaceMoisture *= 0.3F;
                }
            }
        }
    }
    
    /**
     * Non-arid chunks are left unchanged in summer.
     */
    private void applySummerEffects(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        // Summer: increase drought potential in climate
        if (data.isArid()) {
            // Already dry climates get drier
            data.waterTable = Math.min(80.0F, data.waterTable + 0.5F);
            // Water table is capped at 80 so repeated summer calls cannot push it higher.
            data.surfaceMoisture *= 0.8F;
            data.deepMoisture *= 0.9F;
        }
    }
    
    /**
     * Get integration status info for commands
     */
    public IntegrationInfo getIntegrationInfo(ServerLevel level, BlockPos pos) {
        // The chunk is derived from the block position so the report matches the player's current
        // chunk.
        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
        
        boolean hasWeather2 = WeatherCompat.hasWeather2();
        boolean hasSeasons = SereneSeasonsCompat.hasSereneSeasons();
        // Flowing Fluids is only reported here; none of the multipliers read it.
        boolean hasFlowingFluids = ModList.get().isLoaded("flowingfluids");
        
        float evaporationMult = getEvaporationMultiplier(level, chunk);
        float rainfallMult = getRainfallMultiplier(level, pos);
        boolean freezing = shouldFreezeWater(level, pos);
        
        return new IntegrationInfo(hasWeather2, hasSeasons, hasFlowingFluids,
            evaporationMult, rainfallMult, freezing, data);
    }
    
    public static class IntegrationInfo {
        public final boolean hasWeather2;
        public final boolean hasSereneSeasons;
        public final boolean hasFlowingFluids;
        public final float evaporationMultiplier;
        public final float rainfallMultiplier;
        public final boolean isFreezing;
        public final HydrologyData hydrologyData;
        
        public IntegrationInfo(boolean hasWeather2, boolean hasSereneSeasons, boolean hasFlowingFluids,
                               float evaporationMult, float rainfallMult, 
                               boolean freezing, HydrologyData hydrologyData) {
            this.hasWeather2 = hasWeather2;
            this.hasSereneSeasons = hasSereneSeasons;
            this.hasFlowingFluids = hasFlowingFluids;
            this.evaporationMultiplier = evaporationMult;
            this.rainfallMultiplier = rainfallMult;
            this.isFreezing = freezing;
            this.hydrologyData = hydrologyData;
        }
        
        public String getStatus() {
            StringBuilder sb = new StringBuilder();
            sb.append("Integration Status:\n");
            sb.append("Weather2: ").append(hasWeather2 ? "Active" : "Inactive").append("\n");
            sb.append("Serene Seasons: ").append(hasSereneSeasons ? "Active" : "Vanilla").append("\n");
            sb.append("Flowing Fluids: ").append(hasFlowingFluids ? "Active" : "Inactive").append("\n");
            // This line shows the rainfall multiplier, not the evaporation one.
            sb.append("Current Seasonal Multiplier: ").append(String.format("%.2f", rainfallMultiplier)).append("\n");
            sb.append("Evaporation Rate: ").append(String.format("%.2f", evaporationMultiplier)).append("\n");
            sb.append("Freezing: ").append(isFreezing ? "Yes" : "No").append("\n");
            return sb.toString();
        }
    }
    
    /**
     * Get effective water placement chance considering all factors
     */
    public float getEffectiveWaterPlacementRate(ServerLevel level, BlockPos pos) {
        // Base config value
        float baseRate = Config.cachedPuddleDensity;
        
        // Apply seasonal rainfall modifier
        float rainfallMult = getRainfallMultiplier(level, pos);
        
        // Apply evaporation inverse (more evaporation = less surviving water)
        float evaporationMult = getEvaporationMultiplier(level, new ChunkPos(pos));
        // Evaporation below 1 raises the result, e.g. winter 0.5 doubles the placement rate; the
        // multipliers above never reach zero.
        float evaporationFactor = 1.0F / evaporationMult; // Higher evap = lower survival
        
        // Example: base 0.1, rainfall 1.8 and evaporation 1.0 give 0.18; the result is not clamped
        // to 1.
        return baseRate * rainfallMult * evaporationFactor;
    }
}
