/*
 * Turns a chunk's rain into water placements. Each placement is passed to HydrologyHandler's
 * queue. A chunk's budget is spent first along a terrain flow path that reaches a pool, then on
 * random depressions in the chunk. Every candidate must pass the same checks: air, a solid block
 * beneath, enough height above the world floor, and enough flow potential for the chunk's moisture
 * class.
 */
package com.ralvavik.flowingrain.hydrology;

import com.ralvavik.flowingrain.Config;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class IntelligentWaterPlacer {
    
    private static final IntelligentWaterPlacer INSTANCE = new IntelligentWaterPlacer();
    public static IntelligentWaterPlacer get() { return INSTANCE; }
    
    private final TerrainAnalyzer terrainAnalyzer = TerrainAnalyzer.get();
    
    // Reusable position objects
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    
    // Track which chunks were processed this tick to avoid duplicates
    private final Map<ServerLevel, Set<Long>> analyzedChunksThisTick = new IdentityHashMap<>();
    
    public void placeRainWater(ServerLevel level, ChunkPos chunk, HydrologyData data, float rainIntensity) {
        if (rainIntensity <= 0) return;
        
        // Check if already processed this tick
        long chunkKey = chunk.toLong();
        Set<Long> analyzedChunks = analyzedChunksThisTick.computeIfAbsent(level, k -> new HashSet<>());
        // Set.add returns false for a key already present, so a second call for the same chunk in
        // one tick does nothing.
        if (!analyzedChunks.add(chunkKey)) return;  // Already processed
        
        int waterBudget = calculateWaterBudget(data, rainIntensity);
        if (waterBudget <= 0) return;
        
        // FIRST PRIORITY: Try to find a flow path that leads to a pool
        TerrainAnalyzer.FlowPathAnalysis flow = terrainAnalyzer.findBestFlowPath(level, chunk, 96);
        
        // The path's first position gets the first drop; only if that placement is accepted is the
        // rest of the path tried.
        if (flow != null && flow.reachesPool) {
            // This path leads to a pool! Place water here
            if (canPlaceWaterAt(level, flow.path.get(0), data)) {
                if (placeWaterAt(level, flow.path.get(0))) {
                    waterBudget--;
                    
                    // Place water at intervals along the path
                    int stride = Math.max(1, flow.path.size() / Math.max(2, waterBudget + 1));
                    int placedPath = 0;
                    
                    for (int i = stride; i < flow.path.size() - 1 && placedPath < waterBudget; i += stride) {
                        BlockPos pathPos = flow.path.get(i);
                        if (canPlaceWaterAt(level, pathPos, data)) {
                            if (placeWaterAt(level, pathPos)) {
                                placedPath++;
                            }
                        }
                    }
                    waterBudget -= placedPath;
                }
            }
        }
        
        // FALLBACK: Spend the remaining budget on depressions
        if (waterBudget > 0) {
            placeDepressionWater(level, chunk, data, waterBudget);
        }
    }
    
    /**
     * Example: density 2, surfaceMoisture 75 (×1.5), intensity 1.5 with multiplier 1 gives 4.5,
     * rounded up to 5. Zero moisture gives a budget of 0.
     */
    private int calculateWaterBudget(HydrologyData data, float rainIntensity) {
        float baseDensity = Config.cachedPuddleDensity;
        float moistureMultiplier = data.surfaceMoisture / 50.0f;
        float rainMultiplier = rainIntensity * Config.cachedRainMultiplier;
        float budget = baseDensity * moistureMultiplier * rainMultiplier;
        return (int) Math.ceil(budget);
    }
    
    /**
     * The position itself must be air and the block under it must render solid; positions in the
     * lowest 20 layers are refused.
     */
    private boolean canPlaceWaterAt(ServerLevel level, BlockPos pos, HydrologyData data) {
        mutablePos.set(pos.getX(), pos.getY(), pos.getZ());
        BlockState state = level.getBlockState(mutablePos);
        
        if (!state.isAir()) return false;
        if (pos.getY() < level.getMinBuildHeight() + 20) return false;
        
        mutablePos.set(pos.getX(), pos.getY() - 1, pos.getZ());
        BlockState ground = level.getBlockState(mutablePos);
        if (!ground.isSolidRender(level, mutablePos)) return false;
        
        TerrainAnalyzer.TerrainAnalysis analysis = terrainAnalyzer.analyze(level, pos);
        
        // Require a minimum flow potential
        if (analysis.flowPotential < 0.3f) return false;
        
        // Arid chunks need flow potential of at least 0.5 rather than 0.3.
        if (data.isArid() && analysis.flowPotential < 0.5f) return false;
        
        if (data.isWetland() && analysis.flowPotential >= 0.2f) return true;
        return true;
    }
    
    /**
     * The budget counts only placements that the queue call accepts.
     */
    private boolean placeWaterAt(ServerLevel level, BlockPos pos) {
        // Queue placement through HydrologyHandler
        return HydrologyHandler.get().queueWaterPlacement(level, pos);
    }
    
    private void placeDepressionWater(ServerLevel level, ChunkPos chunk, HydrologyData data, int count) {
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        // The seed depends only on the world seed and the chunk coordinates, so every call for a
        // chunk samples the same columns in the same order.
        Random rng = new Random(level.getSeed() ^ chunk.x ^ ((long)chunk.z << 32));
        int placed = 0;
        Set<Long> candidatesSeen = new HashSet<>();
        
        // At most eight random tries per drop, so a chunk with few depressions can end with fewer
        // drops than its budget.
        for (int i = 0; i < count * 8 && placed < count; i++) {
            int x = minX + rng.nextInt(16);
            int z = minZ + rng.nextInt(16);
            
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            
            TerrainAnalyzer.TerrainAnalysis analysis = terrainAnalyzer.analyze(level, pos);
            
            // Consider each depression only once
            if (analysis.isDepression && candidatesSeen.add(pos.asLong())) {
                if (canPlaceWaterAt(level, pos, data)) {
                    if (placeWaterAt(level, pos)) {
                        placed++;
                    }
                }
            }
        }
    }
    
    public void placeFlowPathWater(ServerLevel level, BlockPos start, int maxLength, HydrologyData data) {
        TerrainAnalyzer.FlowPathAnalysis flow = terrainAnalyzer.analyzeFlowPath(level, start, maxLength);
        
        // Skip paths that don't reach a pool
        if (flow == null || !flow.reachesPool) return;
        
        List<BlockPos> path = flow.path;
        
        for (int i = 0; i < path.size(); i++) {
            BlockPos pos = path.get(i);
            
            // The first two path positions are never filled.
            if (i >= 2) {
                if (canPlaceWaterAt(level, pos, data)) {
                    placeWaterAt(level, pos);
                }
            }
        }
    }
    
    /**
     * Clear per-tick state.
     */
    public void resetTickState() {
        analyzedChunksThisTick.clear();
    }
    
    public void clearServerState() {
        analyzedChunksThisTick.clear();
    }
    
    /**
     * Takes the first candidate that has flow potential above 0.5, is not a depression, and is at
     * most 5 blocks below the chunk-centre surface: with a centre of 70, centerY 66 passes and 64
     * fails. If none qualifies, it falls back to the chunk centre at surface height.
     */
    public BlockPos findBestSpringLocation(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        List<BlockPos> candidates = terrainAnalyzer.findOptimalWaterLocations(level, chunk, 10);
        
        for (BlockPos pos : candidates) {
            TerrainAnalyzer.TerrainAnalysis analysis = terrainAnalyzer.analyze(level, pos);
            
            if (analysis.flowPotential > 0.5f && !analysis.isDepression) {
                // Check if this location is reasonably high
                int chunkCenterY = level.getHeight(Heightmap.Types.WORLD_SURFACE,
                    chunk.getMinBlockX() + 8, chunk.getMinBlockZ() + 8);
                
                if (analysis.centerY >= chunkCenterY - 5) {
                    return pos;
                }
            }
        }
        
        return new BlockPos(
            chunk.getMinBlockX() + 8,
            level.getHeight(Heightmap.Types.WORLD_SURFACE, chunk.getMinBlockX() + 8, chunk.getMinBlockZ() + 8),
            chunk.getMinBlockZ() + 8
        );
    }
}
