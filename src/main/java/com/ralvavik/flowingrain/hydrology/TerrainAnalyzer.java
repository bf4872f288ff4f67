/*
 * Reads WORLD_SURFACE heightmaps to score terrain for flowing water. analyze samples a 5x5 height
 * grid around a column and derives these values from it: slope, slope direction, a strict
 * depression flag, height variance, and a combined flow potential between 0.04 and 1.0.
 * analyzeFlowPath follows the steepest strictly lower neighbour from a start column and then
 * scores the path using analyze at both ends. findBestFlowPath tries nine starts per chunk and
 * caches the best result per level and chunk until unloadChunk or clearCache drops it.
 * findOptimalWaterLocations ranks sparse samples by flow potential, while findDownhillDirection
 * and traceFlowPath give an unscored descent that does not check whether neighbour chunks are
 * loaded.
 */
package com.ralvavik.flowingrain.hydrology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Analyzes terrain to find flow paths and optimal water generation points.
 */
public class TerrainAnalyzer {

    /**
     * All callers share this instance and therefore also share the flow-path cache below.
     */
    private static final TerrainAnalyzer INSTANCE = new TerrainAnalyzer();

    public static TerrainAnalyzer get() {
        return INSTANCE;
    }

    /**
     * Holds the best flow path per chunk, keyed by ChunkPos.toLong() inside one map per level;
     * IdentityHashMap compares levels by reference, so each ServerLevel object gets its own entry.
     * Only non-null results are stored, and entries stay until unloadChunk or clearCache removes
     * them.
     */
    private final Map<ServerLevel, Map<Long, FlowPathAnalysis>> flowPathCache = new IdentityHashMap<>();

    /**
     * Drops one chunk's cached path so that the next findBestFlowPath call recomputes it from
     * current terrain; a level with no cache map is left alone.
     */
    public void unloadChunk(ServerLevel level, ChunkPos pos) {
        Map<Long, FlowPathAnalysis> levelCache = flowPathCache.get(level);
        if (levelCache != null) {
            levelCache.remove(pos.toLong());
        }
    }
    
    public void clearCache() {
        flowPathCache.clear();
    }

    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

    public enum SlopeDirection {
        NORTH, SOUTH, EAST, WEST, FLAT
    }

    /**
     * Terrain analysis data for a location.
     */
    public static class TerrainAnalysis {
        /**
         * This is the heightmap height of the column, meaning the first free block above the
         * surface, not the Y of the position passed to analyze.
         */
        public final int centerY;
        public final float slopeMagnitude;
        public final SlopeDirection slopeDirection;
        /**
         * Uses the strict rule of isLocalDepression, where all eight inner neighbours must be
         * higher.
         */
        public final boolean isDepression;
        /**
         * Population variance of the 25 sampled heights.
         */
        public final float elevationVariance;
        /**
         * Weighted blend computed by calculateFlowPotential, ranging from 0.04 to 1.0.
         */
        public final float flowPotential;

        public TerrainAnalysis(int centerY, float slopeMagnitude, SlopeDirection slopeDirection,
                               boolean isDepression, float elevationVariance, float flowPotential) {
            this.centerY = centerY;
            this.slopeMagnitude = slopeMagnitude;
            this.slopeDirection = slopeDirection;
            this.isDepression = isDepression;
            this.elevationVariance = elevationVariance;
            this.flowPotential = flowPotential;
        }
    }

    /**
     * Result of analyzeFlowPath. path holds surface positions from the start to where the descent
     * stopped, and totalDrop is the summed height lost over the moves. reachesPool is true when
     * the end counts as a basin under either depression test.
     */
    public static final class FlowPathAnalysis {
        public final List<BlockPos> path;
        public final float score;
        public final int totalDrop;
        public final boolean reachesPool;

        private FlowPathAnalysis(List<BlockPos> path, float score, int totalDrop, boolean reachesPool) {
            this.path = path;
            this.score = score;
            this.totalDrop = totalDrop;
            this.reachesPool = reachesPool;
        }
    }

    /**
     * Analyzes terrain at a specific position.
     */
    public TerrainAnalysis analyze(ServerLevel level, BlockPos pos) {
        // Only the column of pos matters; its Y is never read, and every height comes from the
        // heightmap.
        int centerX = pos.getX();
        int centerZ = pos.getZ();
        
        int centerY = level.getHeight(
            Heightmap.Types.WORLD_SURFACE,
            centerX, centerZ);

        // Sample heights in 5x5 grid for better slope calculation
        int[][] heightGrid = new int[5][5];
        // heightGrid is indexed [x offset + 2][z offset + 2], so [2][2] is the centre column and
        // [4][2] lies two blocks toward +X.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;
                heightGrid[dx + 2][dz + 2] = level.getHeight(
                    Heightmap.Types.WORLD_SURFACE, x, z);
            }
        }

        // Calculate slope
        float slopeMagnitude = calculateSlopeMagnitude(heightGrid);
        SlopeDirection slopeDirection = calculateSlopeDirection(heightGrid);

        // Check if depression
        boolean isDepression = isLocalDepression(heightGrid);

        // Calculate elevation variance
        float elevationVariance = calculateElevationVariance(heightGrid);

        // Calculate overall flow potential
        float flowPotential = calculateFlowPotential(slopeMagnitude, elevationVariance, isDepression);

        return new TerrainAnalysis(
            centerY, slopeMagnitude, slopeDirection, isDepression, elevationVariance, flowPotential);
    }

    /**
     * Finds the best long-traversal flow path in a chunk.
     */
    public FlowPathAnalysis findBestFlowPath(ServerLevel level, ChunkPos chunkPos, int stepLimit) {
        // The cache is keyed only by level and chunk, so a later call with a different stepLimit
        // gets back the path found under the earlier limit.
        Map<Long, FlowPathAnalysis> levelCache = flowPathCache.computeIfAbsent(level, ignored -> new HashMap<>());
        long chunkKey = chunkPos.toLong();
        FlowPathAnalysis cached = levelCache.get(chunkKey);
        if (cached != null) {
            return cached;
        }

        FlowPathAnalysis best = null;
        int startX = chunkPos.getMinBlockX();
        int startZ = chunkPos.getMinBlockZ();
        int endX = chunkPos.getMaxBlockX();
        int endZ = chunkPos.getMaxBlockZ();

        // Nine start columns sit on a 3x3 lattice at local offsets 3, 8 and 13; for example chunk
        // 2,0 (min block x 32) starts at x 35, 40 and 45. Ties keep the earlier candidate because
        // the comparison below is strict.
        int[] offsets = new int[] {3, 8, 13};
        for (int dx : offsets) {
            for (int dz : offsets) {
                int x = startX + dx;
                int z = startZ + dz;
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                FlowPathAnalysis candidate = analyzeFlowPath(level, new BlockPos(x, y, z), stepLimit);
                if (candidate == null) {
                    continue;
                }
                if (best == null || candidate.score > best.score) {
                    best = candidate;
                }
            }
        }

        // A chunk where no start produced a path of at least three points is not cached, so it is
        // scanned again on every call.
        if (best != null) {
            levelCache.put(chunkKey, best);
        }
        return best;
    }

    /**
     * Performs a greedy steepest descent. Each step moves to the lowest of the eight neighbours
     * that is strictly below the current height, skipping neighbours in unloaded chunks; ties keep
     * the first one found, scanning dx then dz from -1. Returns null when maxSteps is not
     * positive, the start chunk is not loaded, or the path has fewer than three points.
     */
    public FlowPathAnalysis analyzeFlowPath(ServerLevel level, BlockPos start, int maxSteps) {
        if (maxSteps <= 0 || !level.hasChunk(start.getX() >> 4, start.getZ() >> 4)) {
            return null;
        }

        List<BlockPos> path = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        // The Y of start is replaced with the heightmap height, so the path always begins on the
        // surface of that column.
        BlockPos current = surfacePos(level, start.getX(), start.getZ());
        int totalDrop = 0;
        boolean reachesPool = false;

        for (int step = 0; step < maxSteps; step++) {
            long key = current.asLong();
            // visited ends the walk as soon as a position would repeat.
            if (!visited.add(key)) {
                break;
            }
            path.add(current);

            int currentY = current.getY();
            BlockPos next = null;
            int nextY = currentY;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    int nx = current.getX() + dx;
                    int nz = current.getZ() + dz;
                    if (!level.hasChunk(nx >> 4, nz >> 4)) {
                        continue;
                    }
                    int ny = level.getHeight(Heightmap.Types.WORLD_SURFACE, nx, nz);
                    if (ny < nextY) {
                        next = new BlockPos(nx, ny, nz);
                        nextY = ny;
                    }
                }
            }

            // With no lower neighbour the walk stops here, and reachesPool records whether this
            // spot is a basin under the looser isLocalDepressionAt rule. If the step limit ends
            // the walk instead, reachesPool stays false.
            if (next == null) {
                reachesPool = isLocalDepressionAt(level, current);
                break;
            }

            totalDrop += currentY - nextY;
            current = next;
        }

        // Fewer than three points means fewer than two moves, and such short runs are rejected, so
        // a maxSteps below 3 always yields null.
        if (path.size() < 3) {
            return null;
        }

        BlockPos termination = path.get(path.size() - 1);
        TerrainAnalysis startAnalysis = analyze(level, path.get(0));
        TerrainAnalysis endAnalysis = analyze(level, termination);
        // The score adds one per path point, 0.35 per block of drop (capped at 32), 0.30 per unit
        // of end variance (capped at 8), a 3.5 bonus for ending in a pool or depression, and twice
        // the start's flow potential. For example, 10 points, drop 9, end variance 2, ending in a
        // pool, with start potential 0.6, gives 10 + 3.15 + 0.6 + 3.5 + 1.2 = 18.45.
        float score = 0.0f;
        score += path.size() * 1.0f;
        score += Math.min(totalDrop, 32) * 0.35f;
        score += Math.min(endAnalysis.elevationVariance, 8.0f) * 0.30f;
        score += reachesPool || endAnalysis.isDepression ? 3.5f : 0.0f;
        score += startAnalysis.flowPotential * 2.0f;

        return new FlowPathAnalysis(path, score, totalDrop, reachesPool || endAnalysis.isDepression);
    }

    /**
     * Returns the position of the first free block above the surface in column x, z.
     */
    private static BlockPos surfacePos(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
    }

    /**
     * A looser basin test than isLocalDepression: it is true when no loaded neighbour of the eight
     * is lower and at least one is higher. Level ground with one raised neighbour therefore
     * counts, while an entirely flat patch does not, and neighbours in unloaded chunks are
     * skipped.
     */
    private boolean isLocalDepressionAt(ServerLevel level, BlockPos pos) {
        int centerY = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        boolean hasHigher = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int x = pos.getX() + dx;
                int z = pos.getZ() + dz;
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                if (y < centerY) {
                    return false;
                }
                if (y > centerY) {
                    hasHigher = true;
                }
            }
        }
        return hasHigher;
    }

    /**
     * Finds optimal water locations in a chunk for visual appeal and flow.
     */
    public List<BlockPos> findOptimalWaterLocations(ServerLevel level, ChunkPos chunkPos, int limit) {
        List<BlockPos> locations = new ArrayList<>();
        // WeightedPosition sorts by descending weight, so poll returns the highest flow potential
        // first.
        PriorityQueue<WeightedPosition> candidates = new PriorityQueue<>();

        // Steps of 4 give a 4x4 lattice of 16 columns at local offsets 0, 4, 8 and 12; only
        // columns with flow potential above 0.3 become candidates.
        int startX = chunkPos.getMinBlockX();
        int startZ = chunkPos.getMinBlockZ();
        int endX = chunkPos.getMaxBlockX();
        int endZ = chunkPos.getMaxBlockZ();

        // Sample grid across chunk
        for (int x = startX; x <= endX; x += 4) {
            for (int z = startZ; z <= endZ; z += 4) {
                int y = level.getHeight(
                    Heightmap.Types.WORLD_SURFACE, x, z);

                BlockPos pos = new BlockPos(x, y, z);
                TerrainAnalysis analysis = analyze(level, pos);

                if (analysis.flowPotential > 0.3f) {
                    candidates.add(new WeightedPosition(pos, analysis.flowPotential));
                }
            }
        }

        // Extract top positions
        for (int i = 0; i < limit && !candidates.isEmpty(); i++) {
            // A limit of zero or less returns an empty list, and fewer candidates than the limit
            // returns all of them.
            WeightedPosition wp = candidates.poll();
            locations.add(wp.pos);
        }

        return locations;
    }

    /**
     * Measures height change per block between the edge cells two blocks on each side of the
     * centre. For example, east 68 and west 64 with equal north and south gives (68 - 64) / 4 =
     * 1.0. Only those four edge cells are read.
     */
    private float calculateSlopeMagnitude(int[][] heightGrid) {
        // Calculate gradient in x and z directions
        float dx = (heightGrid[4][2] - heightGrid[0][2]) / 4.0f; // Average over 4 blocks
        float dz = (heightGrid[2][4] - heightGrid[2][0]) / 4.0f;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Names the side that is higher: dx is east minus west and dz is north minus south, so a
     * taller east edge gives EAST. The axis with the larger absolute difference wins, and ties
     * fall to the north/south branch, where a dz of 0 gives SOUTH.
     */
    private SlopeDirection calculateSlopeDirection(int[][] heightGrid) {
        float dx = heightGrid[4][2] - heightGrid[0][2];
        float dz = heightGrid[2][0] - heightGrid[2][4]; // Inverted because Z increases southward

        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? SlopeDirection.EAST : SlopeDirection.WEST;
        } else {
            return dz > 0 ? SlopeDirection.NORTH : SlopeDirection.SOUTH;
        }
    }

    /**
     * A strict test on the inner ring of eight cells: every neighbour must be higher than the
     * centre, so a single equal neighbour makes it false.
     */
    private boolean isLocalDepression(int[][] heightGrid) {
        int center = heightGrid[2][2];
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (heightGrid[dx + 2][dz + 2] <= center) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Divides by all 25 samples. A uniform grid gives 0, while one column 5 higher than the rest
     * gives a mean 0.2 above the base and a variance of (24 × 0.04 + 4.8²) / 25 = 0.96.
     */
    private float calculateElevationVariance(int[][] heightGrid) {
        float mean = 0;
        int count = 0;
        for (int[] row : heightGrid) {
            for (int height : row) {
                mean += height;
                count++;
            }
        }
        mean /= count;

        float variance = 0;
        for (int[] row : heightGrid) {
            for (int height : row) {
                variance += (height - mean) * (height - mean);
            }
        }
        return variance / count;
    }

    /**
     * Each part is a tent shape. slopeScore is 1 at slope 0.5 and 0 at slope 0 or at 1 and beyond;
     * varianceScore is 1 at variance 2 and 0 at 0 or at 4 and beyond. For example, slope 1.0,
     * variance 1, not a depression gives 0 × 0.5 + 0.5 × 0.3 + 1 × 0.2 = 0.35, just above the 0.3
     * cut used in findOptimalWaterLocations.
     */
    private float calculateFlowPotential(float slopeMagnitude, float variance, boolean isDepression) {
        // Slope score peaks at a slope of 0.5
        float slopeScore = 1.0f - Math.abs(slopeMagnitude - 0.5f) * 2.0f;
        slopeScore = Math.max(0, slopeScore);

        // Moderate variance is best
        float varianceScore = 1.0f - Math.abs(variance - 2.0f) / 2.0f;
        varianceScore = Math.max(0, Math.min(1.0f, varianceScore));

        // Depressions are bad for flowing water
        float depressionScore = isDepression ? 0.2f : 1.0f;

        return (slopeScore * 0.5f + varianceScore * 0.3f + depressionScore * 0.2f);
    }

    /**
     * Finds the lowest adjacent position for downhill flow.
     */
    public BlockPos findDownhillDirection(ServerLevel level, BlockPos start) {
        // Unlike analyzeFlowPath, this reads neighbours without checking that their chunks are
        // loaded. It returns the strictly lowest of the eight columns (first found on ties), or
        // null when none is below the start column's heightmap height.
        int startX = start.getX();
        int startZ = start.getZ();
        int startY = level.getHeight(
            Heightmap.Types.WORLD_SURFACE,
            startX, startZ);

        int lowestX = startX;
        int lowestY = startY;
        int lowestZ = startZ;
        boolean foundDownhill = false;

        // Check 8 adjacent blocks
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;

                int x = startX + dx;
                int z = startZ + dz;
                int y = level.getHeight(
                    Heightmap.Types.WORLD_SURFACE, x, z);

                if (y < lowestY) {
                    lowestX = x;
                    lowestY = y;
                    lowestZ = z;
                    foundDownhill = true;
                }
            }
        }

        return foundDownhill ? new BlockPos(lowestX, lowestY, lowestZ) : null;
    }

    /**
     * Traces downhill path for specified length.
     */
    public List<BlockPos> traceFlowPath(ServerLevel level, BlockPos start, int maxLength) {
        // The first element is start exactly as given, including its Y; later elements come from
        // findDownhillDirection and sit at heightmap height. A maxLength of zero or less returns
        // an empty list.
        List<BlockPos> path = new ArrayList<>();
        BlockPos current = start;
        Set<Long> visited = new HashSet<>();

        for (int i = 0; i < maxLength; i++) {
            long posKey = current.asLong();
            if (visited.contains(posKey)) {
                break; // Avoid loops
            }
            visited.add(posKey);
            path.add(current);

            BlockPos next = findDownhillDirection(level, current);
            if (next == null) {
                break; // Reached a pool or dead end
            }
            current = next;
        }

        return path;
    }

    /**
     * compareTo reverses the natural float order, so the head of a PriorityQueue is the largest
     * weight.
     */
    private static class WeightedPosition implements Comparable<WeightedPosition> {
        final BlockPos pos;
        final float weight;

        WeightedPosition(BlockPos pos, float weight) {
            this.pos = pos;
            this.weight = weight;
        }

        @Override
        public int compareTo(WeightedPosition other) {
            return Float.compare(other.weight, this.weight); // Descending order
        }
    }
}
