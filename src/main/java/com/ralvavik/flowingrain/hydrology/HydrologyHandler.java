/*
 * Simulates per-chunk rain, soil moisture and water table for each server level, one pass per
 * tick, around every player. Per-level state lives in maps keyed by the level instance and a
 * chunk's packed position: climate data, a fractional rain budget, and the set of chunks already
 * seeded from deterministic noise. `tick` first places the water queued on the previous pass, then
 * walks loaded chunks in each player's radius. For each chunk it derives rainfall, queues surface
 * and underground water, and runs the soil, erosion, recycling and local terrain adjustments. The
 * surface, aquifer, cave and river steps never set blocks themselves; they go through a bounded,
 * de-duplicated queue that `flushWaterPlacements` drains in batches, with a per-chunk cooldown.
 * `resetChunk`, `unloadChunk` and `clearServerState` keep this state in step with the
 * collaborating handlers.
 */
package com.ralvavik.flowingrain.hydrology;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.weather.WeatherCompat;
import com.ralvavik.flowingrain.worldgen.HydrologyWorldgen;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class HydrologyHandler {
    /**
     * Single shared instance; the collaborator singletons below are captured once, when this
     * instance is built.
     */
    private static final HydrologyHandler INSTANCE = new HydrologyHandler();

    public static HydrologyHandler get() {
        return INSTANCE;
    }

    /**
     * Inner maps are keyed by `ChunkPos.toLong()` and filled lazily by `dataFor`; the outer map
     * compares levels by identity, not equality.
     */
    private final Map<ServerLevel, Map<Long, HydrologyData>> chunkData = new IdentityHashMap<>();
    /**
     * Fractional surface-water budget carried between ticks per chunk; `applySurfaceRainfall`
     * spends its whole part and keeps the remainder here.
     */
    private final Map<ServerLevel, Map<Long, Double>> rainAccumulator = new IdentityHashMap<>();
    /**
     * Chunks whose climate has been seeded; a key leaves only through `resetChunk`, `unloadChunk`
     * or `clearServerState`, after which the next seeded lookup reseeds it.
     */
    private final Map<ServerLevel, Set<Long>> seeded = new IdentityHashMap<>();
    private final IntelligentWaterPlacer intelligentPlacer = IntelligentWaterPlacer.get();
    private final BiomeRainHandler biomeRainHandler = BiomeRainHandler.get();
    private final ErosionHandler erosionHandler = ErosionHandler.get();
    private final WaterRecyclingSystem waterRecycling = WaterRecyclingSystem.get();

    private static long key(ChunkPos chunk) {
        return chunk.toLong();
    }

    /**
     * Creates the level's containers and a blank `HydrologyData` for an unseen chunk; the result
     * is not seeded, so climate fields keep their defaults until `seedClimate` runs.
     */
    private HydrologyData dataFor(ServerLevel level, long key) {
        ensureLevelState(level);
        return chunkData.get(level).computeIfAbsent(key, k -> new HydrologyData());
    }

    private Map<Long, Double> accumulatorsFor(ServerLevel level) {
        ensureLevelState(level);
        return rainAccumulator.get(level);
    }

    private Set<Long> seededFor(ServerLevel level) {
        ensureLevelState(level);
        return seeded.get(level);
    }

    /**
     * All three per-level containers are created together, so callers may `get` any of them
     * afterwards without a null check; repeat calls change nothing.
     */
    private void ensureLevelState(ServerLevel level) {
        chunkData.computeIfAbsent(level, ignored -> new HashMap<>());
        rainAccumulator.computeIfAbsent(level, ignored -> new HashMap<>());
        seeded.computeIfAbsent(level, ignored -> new HashSet<>());
    }

    /**
     * May return an unseeded entry and always creates one, so even a read adds the chunk to the
     * map.
     */
    public HydrologyData getData(ServerLevel level, ChunkPos chunk) {
        return dataFor(level, key(chunk));
    }

    public HydrologyData getSeededData(ServerLevel level, ChunkPos chunk) {
        long key = key(chunk);
        HydrologyData data = dataFor(level, key);
        seedClimate(key, level, chunk, data);
        return data;
    }

    /**
     * Same as the public overload, but takes the key that the tick loop has already computed.
     */
    private HydrologyData getSeededData(long key, ServerLevel level, ChunkPos chunk) {
        HydrologyData data = dataFor(level, key);
        seedClimate(key, level, chunk, data);
        return data;
    }

    /**
     * Clears the dynamic moisture values and restores the water table to the seeded base, keeping
     * base values and rarities; dropping the seeded key makes the next seeded lookup recompute
     * them from the same deterministic noise.
     */
    public void resetChunk(ServerLevel level, ChunkPos chunk) {
        long key = key(chunk);
        // Unlike `unloadChunk`, this creates the level's containers if they are absent, so the
        // lookups below are non-null.
        ensureLevelState(level);
        Map<Long, HydrologyData> dataByChunk = chunkData.get(level);
        HydrologyData data = dataByChunk.get(key);
        if (data != null) {
            data.surfaceMoisture = 0.0F;
            data.deepMoisture = 0.0F;
            data.saturation = 0.0F;
            data.waterTable = data.baseWaterTable;
            data.worldgenApplied = false;
        }
        // Erosion is reset even when this handler has no data entry for the chunk.
        erosionHandler.resetChunk(level, chunk);
        Map<Long, Double> accumulators = rainAccumulator.get(level);
        if (accumulators != null) {
            accumulators.remove(key);
        }
        Set<Long> seededChunks = seeded.get(level);
        if (seededChunks != null) {
            seededChunks.remove(key);
        }
    }

    /**
     * Drops every per-chunk entry and removes a level's inner map once it empties, so an unloaded
     * level holds no maps; erosion, recycling and the flow-path cache are told after the local maps
     * are pruned.
     */
    public void unloadChunk(ServerLevel level, ChunkPos chunk) {
        long key = key(chunk);
        Map<Long, HydrologyData> dataByChunk = chunkData.get(level);
        if (dataByChunk != null) {
            dataByChunk.remove(key);
            if (dataByChunk.isEmpty()) {
                chunkData.remove(level);
            }
        }
        Map<Long, Double> accumulators = rainAccumulator.get(level);
        if (accumulators != null) {
            accumulators.remove(key);
            if (accumulators.isEmpty()) {
                rainAccumulator.remove(level);
            }
        }
        Set<Long> seededChunks = seeded.get(level);
        if (seededChunks != null) {
            seededChunks.remove(key);
            if (seededChunks.isEmpty()) {
                seeded.remove(level);
            }
        }
        erosionHandler.unloadChunk(level, chunk);
        waterRecycling.unloadChunk(level, chunk);
        TerrainAnalyzer.get().unloadChunk(level, chunk);
        // The emptiness checks run again after the collaborator calls, removing a level's entry
        // that is absent or empty at this point; removing an absent key is harmless.
        if (dataByChunk == null || dataByChunk.isEmpty()) {
            chunkData.remove(level);
        }
        if (accumulators == null || accumulators.isEmpty()) {
            rainAccumulator.remove(level);
        }
        if (seededChunksEmpty(level)) {
            seeded.remove(level);
        }
    }

    /**
     * True both when the level has no set and when its set is empty.
     */
    private boolean seededChunksEmpty(ServerLevel level) {
        Set<Long> chunks = seeded.get(level);
        return chunks == null || chunks.isEmpty();
    }

    /**
     * Seeds once per chunk: a key already in the set returns at once, and the key is added only
     * after every field is written. Each noise value lies in [0, 1), so `baseMoisture` lies in
     * [15, 85) and `baseWaterTable` in [20, 75); with n1 = 0.5, `baseMoisture` is 52.5 and
     * `saturation` is 42. The rarity fields use different scales and salts, so they vary
     * independently of one another.
     */
    private void seedClimate(long key, ServerLevel level, ChunkPos chunk, HydrologyData data) {
        if (seededFor(level).contains(key)) {
            return;
        }
        float n1 = valueNoise(chunk.x, chunk.z, 3, 2654435769L);
        float n2 = valueNoise(chunk.x, chunk.z, 7, 2246822507L);
        data.baseMoisture = 15.0F + n1 * 70.0F;
        data.baseWaterTable = 20.0F + n2 * 55.0F;
        data.surfaceMoisture = data.baseMoisture;
        data.saturation = data.surfaceMoisture * 0.8F;
        data.waterTable = data.baseWaterTable;
        data.springRarity = valueNoise(chunk.x, chunk.z, 1, 61338321L);
        data.aquiferRarity = valueNoise(chunk.x, chunk.z, 13, 5975708L);
        data.caveRarity = valueNoise(chunk.x, chunk.z, 17, 119491133L);
        seededFor(level).add(key);
    }

    /**
     * Smooth value noise over chunk coordinates: the chunk is placed in a lattice cell of size
     * `scale`, the four corner hashes are blended with the smoothstep weight 3t²−2t³, and the
     * result stays in [0, 1) as a weighted mean of values in [0, 1). With chunkX = 4 and scale 3,
     * sx = 1.333, x0 = 1, and fx = 0.333 smooths to about 0.259. `floor` keeps negative
     * coordinates in the right cell: chunkX = −1 gives x0 = −1 and fx = 0.667. With scale 1, fx
     * and fz are 0, so the result is the raw corner hash for each chunk.
     */
    private static float valueNoise(int chunkX, int chunkZ, int scale, long salt) {
        float sx = (float) chunkX / scale;
        float sz = (float) chunkZ / scale;
        int x0 = (int) Math.floor(sx);
        int z0 = (int) Math.floor(sz);
        float fx = sx - x0;
        float fz = sz - z0;
        fx = fx * fx * (3.0F - 2.0F * fx);
        fz = fz * fz * (3.0F - 2.0F * fz);
        float c0 = hashUnit(x0, z0, salt);
        float c10 = hashUnit(x0 + 1, z0, salt);
        float c01 = hashUnit(x0, z0 + 1, salt);
        float c1 = hashUnit(x0 + 1, z0 + 1, salt);
        float top = c0 + (c10 - c0) * fx;
        float bottom = c01 + (c1 - c01) * fx;
        return top + (bottom - top) * fz;
    }

    /**
     * Multiplication binds tighter than XOR, so the two products are combined with the salt before
     * the shift-multiply mixing. The top 24 bits divided by 2^24 give a float in [0, 1).
     */
    private static float hashUnit(int x, int z, long salt) {
        long h = 146959810393465603L * (x * 374761393L) ^ 146959810393465603L * (z * 668265263L) ^ salt;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return (float) (h >>> 40) / (1 << 24);
    }

    /**
     * Scratch cursor shared by `applySnowmelt` and `applyDraining`; each sets it before every
     * read, so no position carries over between calls.
     */
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    /**
     * Per-level limit on pending placements; `queueWaterPlacement` refuses new positions beyond
     * it.
     */
    private static final int MAX_QUEUED_WATER_PLACEMENTS = 256;
    /**
     * A queue is created on the first placement request for a level and lives until
     * `clearServerState`.
     */
    private final Map<ServerLevel, PlacementQueue> placementQueues = new IdentityHashMap<>();

    public void clearServerState() {
        placementQueues.clear();
        lastWorldgenRefresh.clear();
        erosionHandler.clearServerState();
        waterRecycling.clearServerState();
        chunkData.clear();
        rainAccumulator.clear();
        seeded.clear();
        intelligentPlacer.clearServerState();
        TerrainAnalyzer.get().clearCache();
    }

    /**
     * The deque holds pending positions in FIFO order, and the set holds their packed keys to
     * reject duplicates. A key is removed when its position is placed or dropped, and stays while
     * the position is deferred. The cooldown map counts how many more flushes a chunk must wait
     * before its next placement.
     */
    private static final class PlacementQueue {
        private final ArrayDeque<BlockPos.MutableBlockPos> positions = new ArrayDeque<>();
        private final Set<Long> queuedPositions = new HashSet<>();
        private final Map<Long, Integer> chunkCooldown = new HashMap<>();
    }

    /**
     * Game time of each level's last feature refresh; an absent entry lets the next refresh run at
     * once.
     */
    private final Map<ServerLevel, Long> lastWorldgenRefresh = new IdentityHashMap<>();
    private static final long WORLDGEN_REFRESH_INTERVAL = 64L;

    /**
     * Drains up to one batch per tick. Cooldowns tick down first: with a stability window of 3, a
     * chunk placed in flush N holds 2 after flush N+1 and 1 after N+2, and is released at N+3.
     * Because a placement sets the cooldown at once, a chunk receives at most one block per flush
     * while the window is positive.
     */
    private void flushWaterPlacements(ServerLevel level) {
        PlacementQueue queue = placementQueues.get(level);
        if (queue == null) {
            return;
        }
        ArrayDeque<BlockPos.MutableBlockPos> waterPlacementBuffer = queue.positions;
        Set<Long> queuedPlacementPositions = queue.queuedPositions;
        Map<Long, Integer> chunkPlacementCooldown = queue.chunkCooldown;
        int batchSize = Config.cachedWaterPlacementBatchSize;
        int stabilityWindow = Config.cachedWaterPlacementStabilityWindow;
        boolean flowingFluids = WeatherCompat.hasFlowingFluids();
        if (!chunkPlacementCooldown.isEmpty()) {
            Iterator<Map.Entry<Long, Integer>> it = chunkPlacementCooldown.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Integer> entry = it.next();
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    it.remove();
                } else {
                    entry.setValue(remaining);
                }
            }
        }
        // Start values for tracking the previous placement, used by the adjacency test below.
        int lastX = Integer.MAX_VALUE;
        int lastZ = Integer.MAX_VALUE;
        // A batch size of zero or less means no per-flush limit.
        int maxToPlace = batchSize <= 0 ? Integer.MAX_VALUE : batchSize;
        ArrayDeque<BlockPos.MutableBlockPos> remaining = new ArrayDeque<>();
        // Fixed before the loop and combined with the separate `remaining` deque, so no position
        // is polled twice in one flush.
        int positionsToProcess = Math.min(waterPlacementBuffer.size(), maxToPlace);
        for (int processed = 0; processed < positionsToProcess; processed++) {
            BlockPos.MutableBlockPos pos = waterPlacementBuffer.poll();
            if (pos == null) {
                continue;
            }
            long positionKey = pos.asLong();
            int chunkX = pos.getX() >> 4;
            int chunkZ = pos.getZ() >> 4;
            long chunkKey = ChunkPos.asLong(chunkX, chunkZ);
            // Deferred positions keep their key in the set, so duplicates of them are still
            // rejected while they wait.
            if (chunkPlacementCooldown.containsKey(chunkKey)) {
                remaining.add(pos);
                continue;
            }
            // Positions in unloaded chunks are dropped and their key freed, so they can be queued
            // again later.
            if (!level.hasChunk(chunkX, chunkZ)) {
                queuedPlacementPositions.remove(positionKey);
                continue;
            }
            // A block that is neither empty nor replaceable ends the request; the position is not
            // retried.
            if (!level.isEmptyBlock(pos) && !level.getBlockState(pos).canBeReplaced()) {
                queuedPlacementPositions.remove(positionKey);
                continue;
            }
            // Runs of neighbouring placements skip neighbour updates (flags 2|16); a position far
            // from the previous one notifies neighbours (flag 1) only when flowing fluids are
            // present, so that water can spread. Every placement is sent to clients (flag 2).
            boolean adjacent = Math.abs(pos.getX() - lastX) <= 1 && Math.abs(pos.getZ() - lastZ) <= 1;
            int updateFlag = adjacent ? 2 | 16 : (flowingFluids ? 1 | 2 : (2 | 16));
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), updateFlag);
            queuedPlacementPositions.remove(positionKey);
            lastX = pos.getX();
            lastZ = pos.getZ();
            // A window of zero or less disables cooldowns, letting one flush place several blocks
            // in the same chunk.
            if (stabilityWindow > 0) {
                chunkPlacementCooldown.put(chunkKey, stabilityWindow);
            }
        }
        // Deferred positions came from the front of the queue, so putting them before the
        // untouched tail keeps the original order.
        while (!waterPlacementBuffer.isEmpty()) {
            remaining.add(waterPlacementBuffer.poll());
        }
        waterPlacementBuffer.addAll(remaining);
    }

    /**
     * Returns false when the queue is full or the position is already pending, and true once it is
     * queued. A fresh copy is stored, so callers such as `applySurfaceRainfall` may keep reusing
     * their mutable position.
     */
    public boolean queueWaterPlacement(ServerLevel level, BlockPos pos) {
        PlacementQueue queue = placementQueues.computeIfAbsent(level, ignored -> new PlacementQueue());
        if (queue.positions.size() >= MAX_QUEUED_WATER_PLACEMENTS) {
            return false;
        }
        long positionKey = pos.asLong();
        if (!queue.queuedPositions.add(positionKey)) {
            return false;
        }
        queue.positions.add(new BlockPos.MutableBlockPos(pos.getX(), pos.getY(), pos.getZ()));
        return true;
    }

    /**
     * Runs at most once per 64 game ticks per level. Each run handles only chunks whose offset
     * satisfies (cx + cz) & 7 == (gameTime / 64) & 7, a diagonal stripe that rotates through all
     * eight residues. Negative sums still land in 0–7 under the mask. At most max(4, radius / 4)
     * loaded chunks are visited per player, counting from the −radius corner: radius 12 allows 4
     * and radius 32 allows 8.
     */
    private void refreshFeatures(ServerLevel level) {
        long gameTime = level.getGameTime();
        Long previousRefresh = lastWorldgenRefresh.get(level);
        if (previousRefresh != null && gameTime - previousRefresh < WORLDGEN_REFRESH_INTERVAL) {
            return;
        }
        lastWorldgenRefresh.put(level, gameTime);
        for (ServerPlayer player : level.players()) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            int radius = radiusFor(level.getServer(), player);
            int visited = 0;
            int maxVisit = Math.max(4, radius / 4);
            long batchSalt = gameTime / WORLDGEN_REFRESH_INTERVAL;
            for (int cx = -radius; cx <= radius && visited < maxVisit; cx++) {
                for (int cz = -radius; cz <= radius && visited < maxVisit; cz++) {
                    int batch = (cx + cz) & 7;
                    if (batch != (batchSalt & 7L)) {
                        continue;
                    }
                    ChunkPos chunk = new ChunkPos(center.x + cx, center.z + cz);
                    if (!level.hasChunk(chunk.x, chunk.z)) {
                        continue;
                    }
                    // Seeding happens before `HydrologyWorldgen` receives the data, so it always
                    // sees climate values.
                    HydrologyData data = getSeededData(level, chunk);
                    HydrologyWorldgen.onChunkLoad(level, chunk, data);
                    visited++;
                }
            }
        }
    }

    /**
     * Placements queued on the previous tick are flushed first, before any new ones are queued.
     * The early return below also skips the feature refresh and the collaborators' tick resets.
     */
    public void tick(ServerLevel level) {
        flushWaterPlacements(level);
        boolean enableNonRain = Config.cachedEnableNonRainTicks;
        int maxWater = Config.cachedMaxWaterPerTick;
        float rainMult = Config.cachedRainMultiplier;
        float evapRate = Config.cachedEvaporationRate;
        float puddleDensity = Config.cachedPuddleDensity;
        int maxDepth = Config.cachedPuddleMaxDepth;
        RainWaterHandler rain = RainWaterHandler.get();
        SoilSaturationHandler soil = SoilSaturationHandler.get();
        float vanillaRainfall = rain.getRainfallIntensity(level);
        vanillaRainfall *= rainMult;
        boolean useWeather2 = WeatherCompat.hasWeather2();
        // Without Weather2 the rainfall is the same for every chunk, so a dry level with non-rain
        // ticks off needs no per-chunk work.
        if (!useWeather2 && vanillaRainfall <= 0.0F && !enableNonRain) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            int radius = radiusFor(level.getServer(), player);
            // The water budget is per player, so overlapping players can each place up to
            // maxWater; a spent budget stops only the placements, so every chunk in the radius
            // still gets its soil update.
            int waterPlaced = 0;
            for (int cx = -radius; cx <= radius; cx++) {
                for (int cz = -radius; cz <= radius; cz++) {
                    ChunkPos chunk = new ChunkPos(center.x + cx, center.z + cz);
                    if (!level.hasChunk(chunk.x, chunk.z)) {
                        continue;
                    }
                    float rainfall;
                    if (useWeather2) {
                        // Samples the chunk centre at y 64 and two points 12 blocks east and west;
                        // the stronger side counts at 18%. Centre 0 and halo 0.5 give 0.09,
                        // doubled to 0.18 before the multiplier; centre 0.4 gives 0.8.
                        int bx = chunk.getMinBlockX() + 8;
                        int bz = chunk.getMinBlockZ() + 8;
                        float w2Intensity = WeatherCompat.getRainIntensityAt(level, new BlockPos(bx, 64, bz));
                        float haloIntensity = Math.max(
                                WeatherCompat.getRainIntensityAt(level, new BlockPos(bx + 12, 64, bz)),
                                WeatherCompat.getRainIntensityAt(level, new BlockPos(bx - 12, 64, bz))
                        );
                        float softenedIntensity = Math.max(w2Intensity, haloIntensity * 0.18F);
                        rainfall = softenedIntensity * 2.0F;
                        rainfall *= rainMult;
                        // Fallbacks in order: a fixed 0.2 when Weather2 reports precipitation but
                        // no intensity, then vanilla rain if the level is raining.
                        if (rainfall <= 0.0F && WeatherCompat.isPrecipitatingAt(level, new BlockPos(bx, 64, bz))) {
                            rainfall = 0.2F * rainMult;
                        }
                        if (rainfall <= 0.0F && level.isRaining()) {
                            rainfall = vanillaRainfall > 0.0F ? vanillaRainfall : level.getRainLevel(1.0F) * rainMult;
                        }
                    } else {
                        rainfall = vanillaRainfall;
                    }
                    // Biome modifiers apply in both branches, after the multiplier.
                    rainfall = biomeRainHandler.applyBiomeModifiers(level, chunk, rainfall);
                    // A dry chunk with non-rain ticks off is skipped before seeding, so it gets no
                    // soil, erosion or terrain updates this tick.
                    if (rainfall <= 0.0F && !enableNonRain) {
                        continue;
                    }
                    long key = key(chunk);
                    HydrologyData data = getSeededData(key, level, chunk);
                    // The remaining player budget is clamped at zero, so an overspent budget
                    // passes 0 and not a negative cap.
                    waterPlaced += applySurfaceRainfall(level, chunk, key, rainfall, cx, cz, radius, useWeather2, puddleDensity, maxDepth, Math.max(0, maxWater - waterPlaced));
                    if (rainfall > 0.0F && Config.cachedEnableIntelligentPlacement) {
                        intelligentPlacer.placeRainWater(level, chunk, data, rainfall);
                    }
                    // Soil updates run in this fixed order for every chunk that reaches this
                    // point, including dry ones when non-rain ticks are on.
                    soil.applyRainfall(data, rainfall);
                    soil.evaporate(level, data, evapRate);
                    soil.infiltrate(data);
                    soil.updateWaterTable(data);
                    erosionHandler.processErosion(level, chunk, data);
                    waterRecycling.processRecycling(level, chunk, data);
                    // Block column at the chunk centre; the WORLD_SURFACE height is the first free
                    // block above the topmost non-air block.
                    int cx8 = chunk.getMinBlockX() + 8;
                    int cz8 = chunk.getMinBlockZ() + 8;
                    int centerY = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx8, cz8);
                    applySnowmelt(level, cx8, cz8, centerY, data);
                    applyMountainCup(level, cx8, cz8, centerY, data);
                    applyGravitySeepage(level, cx8, cz8, centerY, data);
                    // Draining samples from the chunk's corner origin, not its centre.
                    applyDraining(level, chunk.getMinBlockX(), chunk.getMinBlockZ(), level.getGameTime(), data);
                    // Aquifer, cave and river water is queued only while it rains and this
                    // player's budget is not spent; each step adds at most one block.
                    if (rainfall > 0.0F && waterPlaced < maxWater) {
                        waterPlaced += applyAquifers(level, cx8, cz8, data);
                        waterPlaced += applyCaveHumidity(level, cx8, cz8, data);
                        waterPlaced += applyRiverRefill(level, cx8, cz8, centerY, data);
                    }
                    // Drought and storm feedback run for every processed chunk, wet or dry.
                    applyDrought(data);
                    applyStormFeedback(level, data);
                }
            }
        }
        // Runs once per tick after all players, so its work does not scale with the player count.
        refreshFeatures(level);
        intelligentPlacer.resetTickState();
        waterRecycling.resetTickState(level);
    }

    /**
     * Picks simulation distance, view distance or the configured fixed radius, then caps it at the
     * larger of the first two and floors it at 1. Fixed 20 with sim 10 and view 12 gives 12; fixed
     * 0 gives 1.
     */
    private static int radiusFor(MinecraftServer server, ServerPlayer player) {
        Config.RadiusMode mode = Config.RADIUS_MODE.get();
        int sim = server.getPlayerList().getSimulationDistance();
        int view = server.getPlayerList().getViewDistance();
        int base = switch (mode) {
            case SIMULATION -> sim;
            case RENDER -> view;
            case FIXED -> Config.SIMULATION_RADIUS.get().intValue();
        };
        int cap = Math.max(sim, view);
        return Math.max(1, Math.min(base, cap));
    }

    /**
     * Turns rainfall into queued surface water through a per-chunk accumulator. Strength is
     * rainfall / 2 clamped to [0.1, 1]. The falloff radius r is the scan radius plus density × 80.
     * With density 0.05, radius 8 and offset (3, 4): r = 12, t ≈ 0.417, weight ≈ 0.948. Rainfall 1
     * then adds 0.05 × 1 × 0.948 × 0.5 ≈ 0.024 per tick, about one attempt every 42 ticks.
     */
    private int applySurfaceRainfall(ServerLevel level, ChunkPos chunk, long chunkKey, float rainfall, int offsetX, int offsetZ, int radius, boolean useWeather2, float density, int maxDepth, int remainingWaterBudget) {
        Map<Long, Double> accumulators = accumulatorsFor(level);
        // A dry tick discards the stored fraction, so the budget does not survive a dry spell.
        if (rainfall <= 0.0F) {
            accumulators.remove(chunkKey);
            return 0;
        }
        if (density <= 0.0F) {
            return 0;
        }
        float strength = Math.max(0.1F, Math.min(1.0F, rainfall / 2.0F));
        float taperExtension = density * 80.0F;
        float r = Math.max(1.0F + taperExtension, radius + taperExtension);
        float t = (float) Math.sqrt(offsetX * offsetX + offsetZ * offsetZ) / r;
        // The scan is square, so corner chunks farther than r drop out; with density near 0, a
        // corner offset gives t ≈ 1.41 and is skipped.
        if (t >= 1.0F) {
            accumulators.remove(chunkKey);
            return 0;
        }
        float weight = 1.0F - 0.3F * t * t;
        if (weight <= 0.01F) {
            accumulators.remove(chunkKey);
            return 0;
        }
        int baseX = chunk.getMinBlockX();
        int baseZ = chunk.getMinBlockZ();
        double budget = accumulators.merge(chunkKey, (double) (density * rainfall * weight * strength), (a, b) -> a + b);
        int attempts = (int) budget;
        if (attempts <= 0) {
            return 0;
        }
        // The whole integer part is spent here even when `cap` allows fewer tries; only the
        // fraction carries over. A budget of 2.3 gives 2 attempts and stores 0.3.
        accumulators.put(chunkKey, budget - attempts);
        int placed = 0;
        int cap = Math.min(Math.min(attempts, remainingWaterBudget), 16);
        BlockPos.MutableBlockPos ground = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos surface = new BlockPos.MutableBlockPos();
        for (int i = 0; i < cap && placed < attempts; i++) {
            // Keyed on game time / 40, so try i picks the same column for 40 ticks. The low four
            // bits give x and the next four give z inside the chunk.
            long h = hash64(baseX, baseZ, level.getGameTime() / 40L, 7 + i);
            int x = baseX + (int) ((h >>> 0) & 15L);
            int z = baseZ + (int) ((h >>> 4) & 15L);
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            if (y <= level.getMinBuildHeight()) {
                continue;
            }
            ground.set(x, y - 1, z);
            BlockState groundState = level.getBlockState(ground);
            // Water needs a full solid block below it, excluding the listed blocks: farmland, dirt
            // path, sand, red sand, fluids and layered cauldrons.
            if (!groundState.isSolidRender(level, ground)
                    || groundState.is(Blocks.FARMLAND)
                    || groundState.is(Blocks.DIRT_PATH)
                    || groundState.is(Blocks.SAND)
                    || groundState.is(Blocks.RED_SAND)
                    || groundState.isAir()
                    || groundState.is(Blocks.WATER)
                    || groundState.is(Blocks.LAVA)
                    || groundState.getBlock() instanceof LayeredCauldronBlock) {
                continue;
            }
            surface.set(x, y, z);
            Biome biome = level.getBiome(surface).value();
            // Snowy and dry biomes get no surface water at this column.
            if (biome.coldEnoughToSnow(surface)) {
                continue;
            }
            if (biome.getPrecipitationAt(surface) == Biome.Precipitation.NONE) {
                continue;
            }
            int depth = waterDepthAt(level, surface);
            if (depth >= maxDepth) {
                continue;
            }
            BlockState current = level.getBlockState(surface);
            if (current.isAir() || current.canBeReplaced()) {
                // Either a full queue or an already pending position ends this chunk's attempts
                // and returns the count so far.
                if (!queueWaterPlacement(level, surface)) {
                    return placed;
                }
                placed++;
            }
        }
        return placed;
    }

    /**
     * Counts consecutive water blocks upward from `surface`, stopping at the first non-water
     * block; the result is at most 4.
     */
    private static int waterDepthAt(ServerLevel level, BlockPos surface) {
        int depth = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy < 4; dy++) {
            cursor.set(surface.getX(), surface.getY() + dy, surface.getZ());
            if (level.getBlockState(cursor).is(Blocks.WATER)) {
                depth++;
            } else {
                break;
            }
        }
        return depth;
    }

    /**
     * Biome coldness is tested at a fixed height 32 above the build floor, not at the surface. A
     * snow layer or snow block on top raises deep moisture by 0.4 and surface moisture by 1, both
     * capped at 100, and lowers the water table by 0.2, floored at 10.
     */
    private void applySnowmelt(ServerLevel level, int cx, int cz, int centerY, HydrologyData data) {
        BlockPos.MutableBlockPos pos = mutablePos;
        pos.set(cx, level.getMinBuildHeight() + 32, cz);
        Biome biome = level.getBiome(pos).value();
        if (!biome.coldEnoughToSnow(pos)) {
            return;
        }
        // The heightmap gives the first free block; the snow sits one below.
        pos.set(cx, centerY - 1, cz);
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)) {
            data.deepMoisture = Math.min(100.0F, data.deepMoisture + 0.4F);
            data.surfaceMoisture = Math.min(100.0F, data.surfaceMoisture + 1.0F);
            data.waterTable = Math.max(10.0F, data.waterTable - 0.2F);
        }
    }

    /**
     * A cup is a column where at least three of the four points 16 blocks away are higher than the
     * centre, and the centre is more than 8 blocks above sea level. There, deep moisture rises by
     * 0.5, capped at 100, and the water table falls by 0.4, floored at 10.
     */
    private void applyMountainCup(ServerLevel level, int cx, int cz, int centerY, HydrologyData data) {
        int north = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx, cz - 16);
        int south = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx, cz + 16);
        int east = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx + 16, cz);
        int west = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx - 16, cz);
        int higher = 0;
        if (north > centerY) {
            higher++;
        }
        if (south > centerY) {
            higher++;
        }
        if (east > centerY) {
            higher++;
        }
        if (west > centerY) {
            higher++;
        }
        if (higher >= 3 && centerY > level.getSeaLevel() + 8) {
            data.deepMoisture = Math.min(100.0F, data.deepMoisture + 0.5F);
            data.waterTable = Math.max(10.0F, data.waterTable - 0.4F);
        }
    }

    /**
     * Only chunks with a water table of 40 or less take part. For each loaded neighbour 16 blocks
     * away whose surface is lower, this chunk's table rises by 0.15 (cap 80), and the neighbour's
     * falls by 0.12 (floor 10) while its deep moisture gains 0.4. Four lower neighbours add 0.6
     * here in one tick. The neighbour is seeded first if needed.
     */
    private void applyGravitySeepage(ServerLevel level, int cx, int cz, int centerY, HydrologyData data) {
        if (data.waterTable > 40.0F) {
            return;
        }
        int[][] offsets = {{16, 0}, {-16, 0}, {0, 16}, {0, -16}};
        for (int[] off : offsets) {
            int nx = cx + off[0];
            int nz = cz + off[1];
            if (!level.hasChunk(nx >> 4, nz >> 4)) {
                continue;
            }
            int ny = level.getHeight(Heightmap.Types.WORLD_SURFACE, nx, nz);
            if (ny >= centerY) {
                continue;
            }
            ChunkPos neighbor = new ChunkPos(nx >> 4, nz >> 4);
            HydrologyData nData = HydrologyHandler.get().getSeededData(level, neighbor);
            data.waterTable = Math.min(80.0F, data.waterTable + 0.15F);
            nData.waterTable = Math.max(10.0F, nData.waterTable - 0.12F);
            nData.deepMoisture = Math.min(100.0F, nData.deepMoisture + 0.4F);
        }
    }

    /**
     * Tests six hashed columns in this chunk each tick; the hash includes raw game time, so the
     * columns change every tick and may repeat within one call. Water two blocks under the first
     * free block raises the table by 0.25 and drains 0.1 deep moisture. A non-empty layered
     * cauldron as the top block adds 0.15 and drains 0.05. Table caps at 80; moisture floors at 0.
     */
    private void applyDraining(ServerLevel level, int baseX, int baseZ, long gameTime, HydrologyData data) {
        BlockPos.MutableBlockPos cursor = mutablePos;
        for (int i = 0; i < 6; i++) {
            long h = hash64(baseX, baseZ, gameTime, i);
            int dx = (int) (h & 15L);
            int dz = (int) ((h >> 4) & 15L);
            int x = baseX + dx;
            int z = baseZ + dz;
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            cursor.set(x, y - 2, z);
            BlockState state = level.getBlockState(cursor);
            if (state.is(Blocks.WATER)) {
                data.waterTable = Math.min(80.0F, data.waterTable + 0.25F);
                data.deepMoisture = Math.max(0.0F, data.deepMoisture - 0.1F);
            }
            cursor.set(x, y - 1, z);
            BlockState cauldron = level.getBlockState(cursor);
            if (cauldron.getBlock() instanceof LayeredCauldronBlock && cauldron.getValue(LayeredCauldronBlock.LEVEL) > 0) {
                data.waterTable = Math.min(80.0F, data.waterTable + 0.15F);
                data.deepMoisture = Math.max(0.0F, data.deepMoisture - 0.05F);
            }
        }
    }

    /**
     * Needs deep moisture of at least 90; tries a single block 20 above the build floor at the
     * chunk centre, and returns 1 only when that block is empty and the queue accepts it.
     */
    private int applyAquifers(ServerLevel level, int x, int z, HydrologyData data) {
        if (data.deepMoisture < 90.0F) {
            return 0;
        }
        int y = level.getMinBuildHeight() + 20;
        if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return 0;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        pos.set(x, y, z);
        if (level.isEmptyBlock(pos) && queueWaterPlacement(level, pos)) {
            return 1;
        }
        return 0;
    }

    /**
     * Needs a water table of 30 or less; same single-block attempt as the aquifer step, 40 above
     * the build floor.
     */
    private int applyCaveHumidity(ServerLevel level, int x, int z, HydrologyData data) {
        if (data.waterTable > 30.0F) {
            return 0;
        }
        int y = level.getMinBuildHeight() + 40;
        if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return 0;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        pos.set(x, y, z);
        if (level.isEmptyBlock(pos) && queueWaterPlacement(level, pos)) {
            return 1;
        }
        return 0;
    }

    /**
     * Needs a water table of 30 or less; tries the first free block above the centre column.
     */
    private int applyRiverRefill(ServerLevel level, int x, int z, int centerY, HydrologyData data) {
        if (data.waterTable > 30.0F) {
            return 0;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        pos.set(x, centerY, z);
        if (level.isEmptyBlock(pos) && queueWaterPlacement(level, pos)) {
            return 1;
        }
        return 0;
    }

    /**
     * Fires once the water table reaches 55: surface moisture drops by 2 and deep moisture by
     * 0.25, both floored at 0.
     */
    private void applyDrought(HydrologyData data) {
        if (data.waterTable < 55.0F) {
            return;
        }
        data.surfaceMoisture = Math.max(0.0F, data.surfaceMoisture - 2.0F);
        data.deepMoisture = Math.max(0.0F, data.deepMoisture - 0.25F);
    }

    /**
     * Only for the vanilla overworld with no Weather2 and no rain yet. Humidity weighs deep
     * moisture 0.6 and surface 0.4: deep 70 and surface 50 give 62, which starts rain with no
     * thunder via `setWeatherParameters(0, 60, true, false)`. Any single processed chunk can
     * trigger it.
     */
    private void applyStormFeedback(ServerLevel level, HydrologyData data) {
        if (WeatherCompat.hasWeather2()) {
            return;
        }
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        if (level.isRaining()) {
            return;
        }
        float humidity = data.deepMoisture * 0.6F + data.surfaceMoisture * 0.4F;
        if (humidity > 60.0F) {
            level.setWeatherParameters(0, 60, true, false);
        }
    }

    /**
     * Deterministic mix of the inputs with xorshift steps; equal arguments always give the same
     * value. Callers take only the low 8 bits as in-chunk offsets.
     */
    private long hash64(int x, int z, long tick, int salt) {
        long h = 146527L * x ^ 912673L * z ^ tick * 16777619L ^ salt * 341873128712L;
        h ^= h << 13;
        h ^= h >>> 7;
        h ^= h << 17;
        return h;
    }
}
