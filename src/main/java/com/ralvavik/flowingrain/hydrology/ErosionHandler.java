package com.ralvavik.flowingrain.hydrology;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.weather.SereneSeasonsCompat;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Handles terrain erosion and restoration.
 * 
 * Sand conversion: Exposed dirt/grass in direct contact with water gradually converts to sand.
 * Restoration: When water drains and sand dries out, it slowly returns to its original block.
 * 
 * Supports Serene Seasons: Spring rain causes more erosion, summer restores terrain faster.
 */
public class ErosionHandler {
    
    /**
     * One shared instance also holds the mutable position, so it is meant for one thread at a
     * time.
     */
    private static final ErosionHandler INSTANCE = new ErosionHandler();
    public static ErosionHandler get() { return INSTANCE; }
    
    // Track erosion progress per block position with state
    // ServerLevel -> ChunkPackedPos -> PackedBlockPos -> ErosionData
    private final Map<ServerLevel, Map<Long, Map<Long, ErosionData>>> erosionData = new IdentityHashMap<>();
    
    // Reusable mutable position
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    
    /**
     * Erosion state for a block position
     */
    private static class ErosionData {
        float waterExposureTime = 0;      // Cumulative water exposure (for conversion)
        float dryTime = 0;                // Cumulative dry time (for restoration)
        boolean convertedToSand = false;  // Whether block has been converted
        BlockState originalBlock = null;  // Original block before conversion
    }
    
    /**
     * Process erosion and restoration for a chunk.
     */
    public void processErosion(ServerLevel level, ChunkPos chunk, HydrologyData hydroData) {
        // With erosion off, nothing is tracked, so existing entries neither convert nor restore.
        if (!Config.cachedEnableErosion) return;
        
        float seasonalErosionRate = Config.cachedErosionRate;
        float seasonalRestorationRate = Config.cachedRestorationRate;
        
        // Apply Serene Seasons erosion modifiers
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            // Example: in spring with an erosion rate of 0.01, the effective rate is 0.015.
            seasonalErosionRate *= getSeasonalErosionModifier(level);
            seasonalRestorationRate *= getSeasonalRestorationModifier(level);
        }
        
        long chunkKey = chunk.toLong();
        
        // Maps are created on demand, so a chunk first seen here starts with no history.
        Map<Long, Map<Long, ErosionData>> dimensionErosion = erosionData.computeIfAbsent(level, k -> new HashMap<>());
        Map<Long, ErosionData> chunkErosion = dimensionErosion.computeIfAbsent(chunkKey, k -> new HashMap<>());
        
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        int maxX = chunk.getMaxBlockX();
        int maxZ = chunk.getMaxBlockZ();
        
        // Process each position - use step of 8 for efficiency
        for (int x = minX; x <= maxX; x += 8) {
            for (int z = minZ; z <= maxZ; z += 8) {
                // Only 4 columns per chunk are sampled, at offsets 0 and 8 on each axis; other
                // surface blocks never erode. The ocean-floor heightmap skips standing water, so y
                // is the ground block under it.
                int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                // Skips columns whose heightmap sits at the world floor, meaning nothing is there.
                if (y > level.getMinBuildHeight()) {
                    BlockPos pos = new BlockPos(x, y, z);
                    processPositionErosion(level, pos, chunkErosion, hydroData, seasonalErosionRate, seasonalRestorationRate);
                }
            }
        }
    }
    
    private void processPositionErosion(ServerLevel level, BlockPos pos, 
                                        Map<Long, ErosionData> chunkErosion, 
                                        HydrologyData hydroData,
                                        float erosionRate, float restorationRate) {
        long posKey = pos.asLong();
        // An entry is created for every sampled column and removed at the end if it holds no
        // state.
        ErosionData data = chunkErosion.computeIfAbsent(posKey, k -> new ErosionData());
        
        BlockState currentState = level.getBlockState(pos);
        
        // Check if a converted block is still sand
        if (data.convertedToSand && !currentState.is(Blocks.SAND)) {
            // Block is no longer sand - something else changed it, reset tracking
            data.convertedToSand = false;
            // Clearing the original block means a later restore can never place a stale block over
            // whatever replaced the sand.
            data.originalBlock = null;
            data.waterExposureTime = 0;
            data.dryTime = 0;
        }
        
        // Convertible ground and the sand this handler made count as wet, so converted sand stays
        // sand while the water stands and starts its restore count once the water is gone.
        boolean hasWater = (canConvertToSand(currentState) || data.convertedToSand) && hasDirectWater(level, pos);
        
        if (hasWater) {
            // Accumulate water exposure for erosion
            data.waterExposureTime += erosionRate * Config.cachedWaterTickInterval;
            
            // Check if should convert to sand
            if (data.waterExposureTime >= 1.0f && !data.convertedToSand && canConvertToSand(currentState)) {
                data.originalBlock = currentState;
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.SAND.defaultBlockState(), 3);
                data.convertedToSand = true;
            }
        } else {
            // No water - check for restoration if this was converted sand
            if (data.convertedToSand) {
                // Accumulate dry time for restoration
                data.dryTime += restorationRate * Config.cachedWaterTickInterval;
                
                // Check if should restore to original block
                if (data.dryTime >= 1.0f) {
                    // Restores only if the block is still sand, so a player-placed block is never
                    // overwritten.
                    if (data.originalBlock != null && level.getBlockState(pos).is(Blocks.SAND)) {
                        level.setBlock(pos, data.originalBlock, 3);
                    }
                    // Reset tracking - fully restored
                    data.convertedToSand = false;
                    // originalBlock is left in place but is only read while convertedToSand is
                    // true.
                    data.waterExposureTime = 0;
                    data.dryTime = 0;
                }
            } else {
                // Not converted - slowly reduce water exposure time
                data.waterExposureTime = Math.max(0, data.waterExposureTime - restorationRate * 0.5f * Config.cachedWaterTickInterval);
            }
        }
        
        // Clean up empty entries
        if (data.waterExposureTime <= 0 && !data.convertedToSand && data.dryTime <= 0) {
            // Dropping entries with no state keeps the map limited to columns that are eroding or
            // converted.
            chunkErosion.remove(posKey);
        }
    }
    
    /**
     * Check if position has direct water exposure (not just nearby)
     */
    private boolean hasDirectWater(ServerLevel level, BlockPos pos) {
        // Check the block itself
        mutablePos.set(pos.getX(), pos.getY(), pos.getZ());
        // Only the water block itself counts; waterlogged blocks or other fluids do not.
        if (level.getBlockState(mutablePos).is(Blocks.WATER)) {
            return true;
        }
        
        // Check one block above (water flowing over)
        mutablePos.set(pos.getX(), pos.getY() + 1, pos.getZ());
        return level.getBlockState(mutablePos).is(Blocks.WATER);
    }
    
    private boolean canConvertToSand(BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) ||
               state.is(Blocks.COARSE_DIRT) || state.is(Blocks.PODZOL) ||
               state.is(Blocks.MYCELIUM) || state.is(Blocks.ROOTED_DIRT) ||
               state.is(Blocks.MOSS_BLOCK);
    }
    
    /**
     * Clear erosion tracking for a chunk.
     */
    public void resetChunk(ServerLevel level, ChunkPos chunk) {
        // resetChunk and unloadChunk do the same thing, and both drop the dimension map once it is
        // empty.
        Map<Long, Map<Long, ErosionData>> dimensionErosion = erosionData.get(level);
        if (dimensionErosion == null) return;
        
        dimensionErosion.remove(chunk.toLong());
        
        if (dimensionErosion.isEmpty()) {
            erosionData.remove(level);
        }
    }
    
    public void unloadChunk(ServerLevel level, ChunkPos chunk) {
        Map<Long, Map<Long, ErosionData>> dimensionErosion = erosionData.get(level);
        if (dimensionErosion == null) return;
        
        dimensionErosion.remove(chunk.toLong());
        
        if (dimensionErosion.isEmpty()) {
            erosionData.remove(level);
        }
    }
    
    public void clearServerState() {
        // Clears every dimension at once, so converted sand no longer restores after this.
        erosionData.clear();
    }
    
    // ========== SERENE SEASONS INTEGRATION ==========
    
    /**
     * Get seasonal erosion modifier based on Serene Seasons.
     * Spring = highest erosion
     * Summer = high erosion
     * Autumn = moderate
     * Winter = lowest
     */
    private float getSeasonalErosionModifier(ServerLevel level) {
        // The caller already checks for Serene Seasons, so this guard only matters for other
        // callers.
        if (!SereneSeasonsCompat.hasSereneSeasons()) return 1.0f;
        
        int season = SereneSeasonsCompat.getCurrentSeason(level);
        switch (season) {
            case 0:
                return 1.5f;  // Spring = maximum erosion
            case 1:
                return 1.2f;  // Summer = heavy erosion
            case 2:
                return 1.0f;  // Normal
            case 3:
                return 0.5f;  // Winter = minimal erosion
            default:
                return 1.0f;
        }
    }
    
    /**
     * Get seasonal terrain restoration modifier.
     * Summer = highest restoration
     * Autumn = high restoration
     * Spring = moderate
     * Winter = low
     */
    private float getSeasonalRestorationModifier(ServerLevel level) {
        if (!SereneSeasonsCompat.hasSereneSeasons()) return 1.0f;
        
        int season = SereneSeasonsCompat.getCurrentSeason(level);
        switch (season) {
            case 0:
                return 1.0f;  // Normal recovery
            case 1:
                return 1.5f;  // Summer = faster restoration
            case 2:
                return 1.2f;  // Autumn = good recovery
            case 3:
                return 0.5f;  // Winter = slow restoration
            default:
                return 1.0f;
        }
    }
}
