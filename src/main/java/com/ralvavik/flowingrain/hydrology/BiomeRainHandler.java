package com.ralvavik.flowingrain.hydrology;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.weather.SereneSeasonsCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Handles biome-based rainfall variations.
 * Supports optional Serene Seasons integration for enhanced seasonal effects.
 */
public class BiomeRainHandler {
    
    /**
     * One shared instance holds the mutable position below, so calls must not overlap across
     * threads.
     */
    private static final BiomeRainHandler INSTANCE = new BiomeRainHandler();
    public static BiomeRainHandler get() { return INSTANCE; }
    
    // Reusable position objects
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    
    /**
     * Apply biome and seasonal multipliers to a chunk's rainfall.
     */
    public float applyBiomeModifiers(ServerLevel level, ChunkPos chunk, float rainfall) {
        // Zero or negative rainfall short-circuits to 0 before any world lookups, so negative
        // input never gets scaled.
        if (rainfall <= 0) return 0;
        
        // Sample the biome at the chunk center
        int cx = chunk.getMinBlockX() + 8;
        int cz = chunk.getMinBlockZ() + 8;
        // Sampling at the surface height means the biome and cold check use the topmost block, not
        // sea level.
        int cy = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx, cz);
        
        mutablePos.set(cx, cy, cz);
        Biome biome = level.getBiome(mutablePos).value();
        
        // The same mutable position is passed on, so nothing below may move it before both
        // multipliers are read.
        float biomeMultiplier = getBiomeMultiplier(biome, mutablePos);
        float seasonalMultiplier = getSeasonalMultiplier(level, biome, mutablePos);
        
        // Example: rainfall 2.0 in a cold biome (0.6) in Serene Seasons winter (0.4, sub-season
        // 1.0, progress 0.5 giving 1.0) becomes 0.48.
        return rainfall * biomeMultiplier * seasonalMultiplier;
    }
    
    /**
     * Get biome-based multiplier.
     */
    private float getBiomeMultiplier(Biome biome, BlockPos pos) {
        // Check precipitation type
        Biome.Precipitation precipitation = biome.getPrecipitationAt(pos);
        
        // No precipitation biomes = arid
        if (precipitation == Biome.Precipitation.NONE) {
            // A NONE precipitation biome zeroes the product, so no seasonal multiplier can bring
            // rain back there.
            return 0.0f;
        }
        
        // Check warmth (cold biomes get less rain)
        boolean isCold = biome.coldEnoughToSnow(pos);
        // The cold check runs only after the NONE check, so a dry cold biome still gets 0.0, not
        // 0.6.
        if (isCold) {
            return 0.6f;
        }
        
        // Default: normal rainfall
        return 1.0f;
    }
    
    /**
     * Get seasonal multiplier.
     * Uses Serene Seasons if available for more sophisticated effects,
     * otherwise falls back to built-in seasonal system.
     */
    private float getSeasonalMultiplier(ServerLevel level, Biome biome, BlockPos pos) {
        // With the override off, the season multiplier is 1.0 and only the biome multiplier
        // applies.
        if (!Config.cachedEnableSeasonalOverride) {
            return 1.0f;
        }
        
        // Use Serene Seasons if available for enhanced seasonal effects
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            // Serene Seasons takes priority whenever present; the built-in cycle and its season
            // length are then ignored.
            return getSereneSeasonsMultiplier(level, biome, pos);
        }
        
        // Fall back to built-in seasonal system
        return getBuiltInSeasonalMultiplier(level, biome, pos);
    }
    
    /**
     * Get seasonal multiplier using Serene Seasons data.
     * Provides more nuanced effects based on actual season/sub-season/progress.
     */
    private float getSereneSeasonsMultiplier(ServerLevel level, Biome biome, BlockPos pos) {
        // Season and sub-season are read as indices 0 to 3 and 0 to 2; any other value falls to
        // the neutral 1.0 defaults.
        int season = SereneSeasonsCompat.getCurrentSeason(level);
        int subSeason = SereneSeasonsCompat.getCurrentSubSeason(level);
        float seasonProgress = SereneSeasonsCompat.getSeasonProgress(level);
        
        boolean isCold = biome.coldEnoughToSnow(pos);
        Biome.Precipitation precipitation = biome.getPrecipitationAt(pos);
        
        // Base multiplier from season
        float baseMultiplier = getSeasonMultiplierForSeason(season, precipitation, isCold);
        
        // Apply sub-season modifiers for more detail
        float subSeasonModifier = getSubSeasonModifier(subSeason, season);
        
        // Scale linearly with progress through the season
        float progressModifier = 0.8f + (0.4f * seasonProgress); // 0.8 to 1.2 range
        
        // Range check: the largest product is 1.3 * 1.0 * 1.2 = 1.56, the smallest non-zero is
        // 0.05 * 0.85 * 0.8 = 0.034.
        return baseMultiplier * subSeasonModifier * progressModifier;
    }
    
    /**
     * Get base multiplier for a season.
     */
    private float getSeasonMultiplierForSeason(int season, Biome.Precipitation precipitation, boolean isCold) {
        // Cases map 0 to spring, 1 to summer, 2 to autumn and 3 to winter, matching the names in
        // getCurrentSeason.
        switch (season) {
            case 0:
                // Spring: high rainfall
                return precipitation != Biome.Precipitation.NONE ? 1.3f : 0.2f;
                
            case 1:
                // Summer: variable, drier in warm wet biomes
                if (!isCold && precipitation != Biome.Precipitation.NONE) return 0.7f;
                // Reached only for dry biomes or cold wet ones; the cold wet case keeps the full
                // 1.0.
                if (precipitation == Biome.Precipitation.NONE) return 0.05f;
                return 1.0f;
                
            case 2:
                // Autumn: increasing rainfall
                return precipitation != Biome.Precipitation.NONE ? 1.0f : 0.1f;
                
            case 3:
                // Winter: lower rainfall, snow in cold biomes
                if (isCold) return 0.4f;
                return precipitation != Biome.Precipitation.NONE ? 0.9f : 0.15f;
                
            default:
                return 1.0f;
        }
    }
    
    /**
     * Get sub-season modifier for more granular control.
     */
    private float getSubSeasonModifier(int subSeason, int mainSeason) {
        // mainSeason is not read; the same modifier applies in every season.
        switch (subSeason) {
            case 0:
                return 0.85f; // Transitional, slightly lower
            case 1:
                return 1.0f;  // Peak of season
            case 2:
                return 0.85f; // Transitional, slightly lower
            default:
                return 1.0f;
        }
    }
    
    /**
     * Get multiplier using built-in seasonal system (fallback).
     */
    private float getBuiltInSeasonalMultiplier(ServerLevel level, Biome biome, BlockPos pos) {
        // Whole days elapsed, at 24000 ticks per day.
        long dayTime = level.getDayTime() / 24000;
        // A season length of zero would make the division below throw.
        int seasonLength = Config.cachedSeasonLength;
        // Example: day 75 with a 30-day season gives 75 / 30 = 2, so autumn.
        int season = (int)((dayTime / seasonLength) % 4);
        
        boolean isCold = biome.coldEnoughToSnow(pos);
        Biome.Precipitation precipitation = biome.getPrecipitationAt(pos);
        
        return getSeasonMultiplierForSeason(season, precipitation, isCold);
    }
    
    /**
     * Get current season info for debugging.
     */
    public String getCurrentSeason(ServerLevel level) {
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            return SereneSeasonsCompat.getSeasonName(level);
        }
        
        // The built-in season is worked out here the same way as in getBuiltInSeasonalMultiplier;
        // change both together.
        long dayTime = level.getDayTime() / 24000;
        int seasonLength = Config.cachedSeasonLength;
        int season = (int)((dayTime / seasonLength) % 4);
        
        switch (season) {
            case 0: return "Spring";
            case 1: return "Summer";
            case 2: return "Autumn";
            case 3: return "Winter";
            default: return "Unknown";
        }
    }
    
    /**
     * Get detailed season info including sub-season and progress.
     */
    public String getDetailedSeasonInfo(ServerLevel level) {
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            String season = SereneSeasonsCompat.getSeasonName(level);
            String subSeason = SereneSeasonsCompat.getSubSeasonName(level);
            float progress = SereneSeasonsCompat.getSeasonProgress(level);
            // Progress is taken as a 0 to 1 fraction; 0.456 shows as "46%".
            return season + " (" + subSeason + ", " + 
                   String.format("%.0f%%", progress * 100) + ")";
        }
        return getCurrentSeason(level);
    }
}
