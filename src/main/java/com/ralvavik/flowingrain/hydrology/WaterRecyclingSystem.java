/*
 * Moves water in chunks away from players. Once per chunk per tick, and only when the chunk lies
 * outside every player's simulation distance plus two chunks, processRecycling samples four
 * columns for surface water (sinks) and four columns that TerrainAnalyzer rates as open slopes
 * (sources). recycleWater then places water at sources, up to a configured fraction of the sink
 * count, and deletes at most as many sink water blocks. Per-level maps hold the chunk keys
 * processed this tick and the latest sink and source lists; resetTickState must run for a level
 * before its chunks can be processed again. createPerpetualFlowFeature places water at the top of
 * a traced downhill path and clears water under its bottom.
 */
package com.ralvavik.flowingrain.hydrology;

import com.ralvavik.flowingrain.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Manages water conservation through futuristic recycling mechanics.
 * Balances water added from rain with water removed from natural bodies.
 */
public class WaterRecyclingSystem {

    private static final WaterRecyclingSystem INSTANCE = new WaterRecyclingSystem();

    public static WaterRecyclingSystem get() {
        return INSTANCE;
    }

    /**
     * Holds the chunk keys already handled per level; processRecycling returns early for these
     * until resetTickState or unloadChunk removes them.
     */
    private final Map<ServerLevel, Set<Long>> processedChunksThisTick = new IdentityHashMap<>();
    
    // Per-level sinks and sources found in each chunk, keyed by chunk
    private final Map<ServerLevel, Map<Long, List<BlockPos>>> waterSinks = new IdentityHashMap<>();
    /**
     * Each chunk's entry is overwritten on every run and dropped by unloadChunk, clearServerState
     * or cleanupOldData.
     */
    private final Map<ServerLevel, Map<Long, List<BlockPos>>> waterSources = new IdentityHashMap<>();

    private Map<Long, List<BlockPos>> sinksFor(ServerLevel level) {
        return waterSinks.computeIfAbsent(level, l -> new HashMap<>());
    }

    private Map<Long, List<BlockPos>> sourcesFor(ServerLevel level) {
        return waterSources.computeIfAbsent(level, l -> new HashMap<>());
    }

    public void resetTickState(ServerLevel level) {
        processedChunksThisTick.remove(level);
    }
    
    public void clearServerState() {
        processedChunksThisTick.clear();
        waterSinks.clear();
        waterSources.clear();
    }

    /**
     * A scratch position shared by every scan and block change in this class; each use sets it
     * before reading.
     */
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    private final Random random = new Random();

    /**
     * Processes water recycling for a chunk, ONLY if outside simulation distance.
     */
    public void processRecycling(ServerLevel level, ChunkPos chunkPos, HydrologyData data) {
        if (!Config.cachedEnableWaterRecycling) {
            return;
        }

        long chunkKey = chunkPos.toLong();
        Set<Long> processed = processedChunksThisTick.computeIfAbsent(level, l -> new HashSet<>());
        
        if (processed.contains(chunkKey)) {
            return;
        }

        // Only run if the chunk is NOT within simulation distance,
        // so blocks near players are never removed.
        if (isWithinPlayerSimulationDistance(level, chunkPos)) {
            return;
        }

        // The chunk is marked only after the player check, so a chunk skipped for being near a
        // player is checked again on the next call in the same tick.
        processed.add(chunkKey);

        // Find natural water bodies to use as water sinks
        List<BlockPos> sinks = findWaterSinks(level, chunkPos);
        sinksFor(level).put(chunkKey, sinks);

        // Find potential water generation sites
        List<BlockPos> sources = findWaterSources(level, chunkPos, data);
        sourcesFor(level).put(chunkKey, sources);

        // Perform the transfer (Generation balances Removal)
        recycleWater(level, sinks, sources);

        // Periodic cleanup
        if (level.getGameTime() % 200 == 0) {
            // Every 200 game ticks this removes the entries just stored above, and only for this
            // chunk.
            cleanupOldData(level, chunkKey);
        }
    }

    /**
     * Applies a square test in chunk units against each player. With a simulation distance of 10
     * the limit is 12, so a chunk 12 away on both axes counts as near, while one 13 away on either
     * axis does not. A level with no players always returns false.
     */
    private boolean isWithinPlayerSimulationDistance(ServerLevel level, ChunkPos chunkPos) {
        for (ServerPlayer player : level.players()) {
            ChunkPos playerChunk = new ChunkPos(player.blockPosition());
            int dx = Math.abs(chunkPos.x - playerChunk.x);
            int dz = Math.abs(chunkPos.z - playerChunk.z);
            // We use simulation distance + buffer to be safe
            int dist = level.getServer().getPlayerList().getSimulationDistance() + 2;
            if (dx <= dist && dz <= dist) {
                return true;
            }
        }
        return false;
    }

    private List<BlockPos> findWaterSinks(ServerLevel level, ChunkPos chunkPos) {
        List<BlockPos> sinks = new ArrayList<>();
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        int maxX = chunkPos.getMaxBlockX();
        int maxZ = chunkPos.getMaxBlockZ();

        // Scan sparsely; the heightmap gives the first free block, so the surface block is one
        // below it.
        for (int x = minX; x <= maxX; x += 8) {
            // Steps of 8 sample four columns per chunk at local offsets 0 and 8, so there are at
            // most four sinks.
            for (int z = minZ; z <= maxZ; z += 8) {
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                mutablePos.set(x, y, z);
                
                // When the block below the top water is also water, the lower block is recorded,
                // so removal leaves the top surface block in place.
                if (level.getBlockState(mutablePos).is(Blocks.WATER)) {
                     mutablePos.set(x, y - 1, z);
                     if (level.getBlockState(mutablePos).is(Blocks.WATER)) {
                         sinks.add(new BlockPos(x, y - 1, z));
                     } else {
                         sinks.add(new BlockPos(x, y, z));
                     }
                }
            }
        }
        return sinks;
    }

    private List<BlockPos> findWaterSources(ServerLevel level, ChunkPos chunkPos, HydrologyData data) {
        List<BlockPos> sources = new ArrayList<>();
        TerrainAnalyzer analyzer = TerrainAnalyzer.get();
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        int maxX = chunkPos.getMaxBlockX();
        int maxZ = chunkPos.getMaxBlockZ();

        for (int x = minX; x <= maxX; x += 8) {
            for (int z = minZ; z <= maxZ; z += 8) {
                // Here y is the first free block above the surface, the cell water would be placed
                // into; a column qualifies with flow potential above 0.5 and no strict depression.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                TerrainAnalyzer.TerrainAnalysis terrain = analyzer.analyze(level, pos);
                
                if (terrain.flowPotential > 0.5f && !terrain.isDepression) {
                    mutablePos.set(x, y, z);
                    if (level.getBlockState(mutablePos).isAir() || level.getBlockState(mutablePos).canBeReplaced()) {
                         sources.add(pos);
                    }
                }
            }
        }
        return sources;
    }

    private void recycleWater(ServerLevel level, List<BlockPos> sinks, List<BlockPos> sources) {
        if (sinks.isEmpty() || sources.isEmpty()) return;

        float recyclePercentage = Config.cachedWaterRecyclePercentage;
        // The target is truncated toward zero: 4 sinks at 0.5 give 2, while 1 sink at 0.5 gives 0,
        // so nothing happens.
        int waterToRemove = (int) (sinks.size() * recyclePercentage);
        if (waterToRemove <= 0) return;

        // Shuffles in place the same list objects stored in the per-chunk maps, so the sources and
        // sinks chosen vary between runs.
        Collections.shuffle(sinks);
        Collections.shuffle(sources);

        int placed = 0;
        // Each source is checked again before placing; flag 3 on setBlock notifies neighbours and
        // sends the change to clients.
        for (int i = 0; i < sources.size() && placed < waterToRemove; i++) {
            BlockPos source = sources.get(i);
            mutablePos.set(source.getX(), source.getY(), source.getZ());
            BlockState state = level.getBlockState(mutablePos);
            if (state.isAir() || state.canBeReplaced()) {
                 level.setBlock(mutablePos, Blocks.WATER.defaultBlockState(), 3);
                 placed++;
            }
        }

        int removed = 0;
        // Removal is capped by the number of blocks actually placed, not by waterToRemove, and
        // falls short when fewer sinks still hold water.
        for (int i = 0; i < sinks.size() && removed < placed; i++) {
             BlockPos sink = sinks.get(i);
             mutablePos.set(sink.getX(), sink.getY(), sink.getZ());
             if (level.getBlockState(mutablePos).is(Blocks.WATER)) {
                  level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), 3);
                  removed++;
             }
        }
    }

    /**
     * Removes the given chunk's lists only; entries of other chunks remain.
     */
    private void cleanupOldData(ServerLevel level, long currentChunk) {
        Map<Long, List<BlockPos>> sinks = waterSinks.get(level);
        if (sinks != null) sinks.remove(currentChunk);
        Map<Long, List<BlockPos>> sources = waterSources.get(level);
        if (sources != null) sources.remove(currentChunk);
    }

    /**
     * This also clears the processed flag, so a reloaded chunk can be recycled within the same
     * tick.
     */
    public void unloadChunk(ServerLevel level, ChunkPos pos) {
        long chunkKey = pos.toLong();
        Map<Long, List<BlockPos>> sinks = waterSinks.get(level);
        if (sinks != null) sinks.remove(chunkKey);
        Map<Long, List<BlockPos>> sources = waterSources.get(level);
        if (sources != null) sources.remove(chunkKey);
        Set<Long> processed = processedChunksThisTick.get(level);
        if (processed != null) processed.remove(chunkKey);
    }

    /**
     * Only the config switch gates this; there is no player-distance or per-tick check as in
     * processRecycling.
     */
    public void createPerpetualFlowFeature(ServerLevel level, BlockPos start, int length) {
        if (!Config.cachedEnableWaterRecycling) return;
        TerrainAnalyzer analyzer = TerrainAnalyzer.get();
        List<BlockPos> flowPath = analyzer.traceFlowPath(level, start, length);
        if (flowPath.isEmpty()) return;

        // The top is start itself with its given Y, and when the path has one point, top and
        // bottom are the same position.
        BlockPos top = flowPath.get(0);
        mutablePos.set(top.getX(), top.getY(), top.getZ());
        if (level.getBlockState(mutablePos).isAir() || level.getBlockState(mutablePos).canBeReplaced()) {
             level.setBlock(mutablePos, Blocks.WATER.defaultBlockState(), 3);
        }

        // Takes the water pooled at the bottom of the path, so the feature moves water rather than
        // adding it.
        BlockPos bottom = flowPath.get(flowPath.size() - 1);
        // Later path points sit at the first free block, so Y-1 is the surface block under the
        // bottom point. Placement above and this removal are independent, so the top is filled
        // even when no water is found here.
        mutablePos.set(bottom.getX(), bottom.getY() - 1, bottom.getZ());
        if (level.getBlockState(mutablePos).is(Blocks.WATER)) {
            level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
