package com.ralvavik.flowingrain.worldgen;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.hydrology.IntelligentWaterPlacer;
import com.ralvavik.flowingrain.hydrology.TerrainAnalyzer;
import com.ralvavik.flowingrain.weather.SereneSeasonsCompat;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Enhanced worldgen that adjusts the world based on hydrology data.
 * Places water sources based on soil characteristics when chunks load.
 */
@EventBusSubscriber(modid = "flowingrain")
public class HydrologyWorldgen {

    /**
     * Called during chunk load to apply hydrological features.
     * Guarded by worldgenApplied flag to prevent double-application on save/unload cycles.
     */
    public static void onChunkLoad(ServerLevel level, ChunkPos chunk, HydrologyData hydroData) {
        // The flag is set only after all six steps have run. If a step throws, the chunk is
        // reprocessed on a later load.
        if (hydroData.worldgenApplied) return;

        // 1. Enhanced springs at hillsides (more springs where rarity is high)
        applySprings(level, chunk, hydroData);

        // 2. Seepage walls (water seeping from cave walls)
        applySeepage(level, chunk, hydroData);

        // 3. Wetland features (mud where saturation is high)
        applyWetlands(level, chunk, hydroData);

        // 4. Aquifer features (hidden lakes in caves/deep underground)
        applyAquiferPocket(level, chunk, hydroData);

        // 5. Humidity cave features (pools in caves)
        applyHumidityCaves(level, chunk, hydroData);

        // 6. River recharge (additional water along flow paths)
        applyRiverRecharge(level, chunk, hydroData);

        hydroData.worldgenApplied = true;
    }

    /**
     * Event-based chunk load hook.
     * getSeededData() provides the chunk's hydrology data, then worldgen is applied once.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client-side loads carry no server level, so nothing is placed there.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        ChunkPos chunk = event.getChunk().getPos();

        // Both this hook and WetlandBiomeModifier fire on the same event and read the same
        // worldgenApplied flag. Whichever runs first decides what the other sees.
        HydrologyData hydroData = HydrologyHandler.get().getSeededData(serverLevel, chunk);
        if (hydroData.worldgenApplied) return;

        // Apply the same worldgen steps as the direct onChunkLoad overload
        applySprings(serverLevel, chunk, hydroData);
        applySeepage(serverLevel, chunk, hydroData);
        applyWetlands(serverLevel, chunk, hydroData);
        applyAquiferPocket(serverLevel, chunk, hydroData);
        applyHumidityCaves(serverLevel, chunk, hydroData);
        applyRiverRecharge(serverLevel, chunk, hydroData);

        // Marks the chunk done so that reloads and later event subscribers skip it.
        hydroData.worldgenApplied = true;
    }

    /**
     * Apply spring features based on soil data and season.
     *
     * Springs are only placed where the water table is shallow.
     * Other chunks are rejected before any terrain calls.
     */
    private static void applySprings(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        // Every step repeats this check, so turning off the config disables each one separately.
        if (!Config.cachedEnableEnhancedWorldgen) return;

        // Gate: springs only appear where the water table is already shallow.
        if (data.waterTable > 30.0f) return;

        // Dimension gate: overworld only
        if (level.dimension() != Level.OVERWORLD) return;

        // Seasonal modifier: adjusts spring count and viability
        float seasonalModifier = 1.0f;
        // Without Serene Seasons the modifier stays at 1.0.
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            int season = SereneSeasonsCompat.getCurrentSeason(level);
            seasonalModifier = switch (season) {
                case 0 -> 1.5f;  // SPRING: wetter, more springs emerge
                case 1 -> 0.8f;  // SUMMER: some shrinkage
                case 2 -> 1.0f;  // FALL: baseline
                case 3 -> 0.5f;  // WINTER: fewer surface springs
                default -> 1.0f;
            };
        }

        // Rarity check with seasonal modifier
        if (data.springRarity * seasonalModifier < 0.35f) return;

        IntelligentWaterPlacer placer = IntelligentWaterPlacer.get();
        BlockPos bestSpringLocation = placer.findBestSpringLocation(level, chunk, data);

        if (bestSpringLocation == null) {
            // Fallback: surface at the chunk center
            int cx = chunk.getMinBlockX() + 8;
            int cz = chunk.getMinBlockZ() + 8;
            bestSpringLocation = new BlockPos(cx, level.getHeight(
                Heightmap.Types.WORLD_SURFACE, cx, cz), cz);
        }

        // Place multiple springs in a small cluster around the best location
        long seed = level.getSeed() ^ ((long)chunk.x << 32) ^ chunk.z ^ (int)(data.springRarity * 10);
        Random rng = new Random(seed);
        // nextInt(3) gives 0..2, so the base is 3 to 5.
        int baseSprings = 3 + rng.nextInt(3);  // 3-5 springs
        // Truncates: for example, 3 × 0.8 = 2.4 → 2 and 3 × 0.5 = 1. The max keeps at least one
        // spring.
        int numSprings = Math.max(1, (int)(baseSprings * seasonalModifier));

        for (int i = 0; i < numSprings; i++) {
            // Offsets of -6..6 can reach into neighbouring chunks, hence the hasChunk check, so the
            // height lookup never loads one.
            int dx = rng.nextInt(13) - 6;
            int dz = rng.nextInt(13) - 6;
            int x = bestSpringLocation.getX() + dx;
            int z = bestSpringLocation.getZ() + dz;
            if (!level.hasChunk(x >> 4, z >> 4)) continue;

            // WORLD_SURFACE gives the first free block above the surface, so water goes on top of
            // the ground.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            // Place water if the spot is free
            if (level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced()) {
                // Flag 1 notifies neighbours but does not send the change to clients; the water
                // appears to players on the next sync of the chunk.
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 1);
            }
        }

        // Propagate flow from the spring location
        if (numSprings > 0) {
            // Always true, because numSprings is at least 1.
            placer.placeFlowPathWater(level, bestSpringLocation, 8, data);
        }
    }

    /**
     * Apply seepage water from deep underground moisture.
     * High deepMoisture causes water to appear underground.
     */
    private static void applySeepage(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        if (!Config.cachedEnableEnhancedWorldgen) return;
        if (data.deepMoisture < 70.0f) return;
        if (data.aquiferRarity < 0.25f) return;

        int cx = chunk.getMinBlockX() + 8;
        int cz = chunk.getMinBlockZ() + 8;

        // Mixing chunk.x and chunk.z by XOR means chunks with equal x ^ z share a sequence.
        long seed = level.getSeed() ^ chunk.x ^ chunk.z ^ 0x5eeedL;
        Random rng = new Random(seed);

        // Place a few scattered seepage water blocks
        int numBlocks = 3 + rng.nextInt(3);

        for (int i = 0; i < numBlocks; i++) {
            // The offset step is 3, so the blocks land -9..9 from the centre and may fall into a
            // neighbour chunk, hence the hasChunk check.
            int dx = rng.nextInt(7) - 3;
            int dz = rng.nextInt(7) - 3;
            int x = cx + (dx * 3);
            int z = cz + (dz * 3);
            // Depth fixed relative to the world bottom: 35 to 44 blocks above the minimum build
            // height.
            int y = level.getMinBuildHeight() + 35 + rng.nextInt(10);

            if (level.hasChunk(x >> 4, z >> 4)) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced()) {
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), 1);
                }
            }
        }
    }

    /**
     * Apply wetland/swamp features where saturation is high.
     */
    private static void applyWetlands(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        if (!Config.cachedEnableEnhancedWorldgen) return;
        // Saturation must be at least 80 before the seasonal gate is reached.
        if (data.saturation < 80.0f) return;

        // Seasonal wetness gate: during dry seasons, reduced wetland expansion.
        float seasonalModifier = 1.0f;
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            int season = SereneSeasonsCompat.getCurrentSeason(level);
            seasonalModifier = switch (season) {
                case 0 -> 1.5f;  // SPRING: wetter
                case 1 -> 0.6f;  // SUMMER: dry, reduced wetland expansion
                case 2 -> 1.2f;  // FALL: slightly wetter
                case 3 -> 0.8f;  // WINTER
                default -> 1.0f;
            };
        }

        // Only trigger wetland features when seasonal conditions are wet enough
        if (seasonalModifier < 0.5f) return;

        // Only the single centre column of the chunk is changed.
        int x = chunk.getMinBlockX() + 8;
        int z = chunk.getMinBlockZ() + 8;
        // The heightmap gives the first free block; the surface block sits one below
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;

        BlockPos pos = new BlockPos(x, y, z);
        if (level.getBlockState(pos).is(Blocks.GRASS_BLOCK)) {
            // Flag 3 both notifies neighbours and sends the change to clients, unlike the water
            // placements.
            level.setBlock(pos, Blocks.MUD.defaultBlockState(), 3);
        }
    }

    /**
     * Apply aquifer pockets (hidden lakes deep underground).
     * Very high deepMoisture + aquiferRarity = underground pool.
     */
    private static void applyAquiferPocket(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        if (!Config.cachedEnableEnhancedWorldgen) return;
        // This threshold is stricter than seepage's 70, so a chunk passing here also satisfies the
        // seepage moisture gate.
        if (data.deepMoisture < 90.0f) return;
        if (data.aquiferRarity < 0.2f) return;

        int cx = chunk.getMinBlockX() + 8;
        int cz = chunk.getMinBlockZ() + 8;

        long seed = level.getSeed() ^ chunk.x ^ chunk.z ^ 0xdeadbeeeL;
        Random rng = new Random(seed);

        // Place a few clustered water spots to suggest a hidden lake
        int numBlocks = 5 + rng.nextInt(5);

        for (int i = 0; i < numBlocks; i++) {
            int dx = rng.nextInt(9) - 4;
            int dz = rng.nextInt(9) - 4;
            // The offset step is 4, so the blocks land -16..16 from the centre, spanning up to the
            // adjacent chunks.
            int x = cx + (dx * 4);
            int z = cz + (dz * 4);
            // 15 to 29 blocks above the world bottom, below the seepage band.
            int y = level.getMinBuildHeight() + 15 + rng.nextInt(15);

            if (level.hasChunk(x >> 4, z >> 4)) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced()) {
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), 1);
                }
            }
        }
    }

    /**
     * Apply features in high-humidity cave areas.
     */
    private static void applyHumidityCaves(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        if (!Config.cachedEnableEnhancedWorldgen) return;

        // Dimension gate: skip Nether and End
        if (level.dimension() == Level.NETHER || level.dimension() == Level.END) return;

        if (data.waterTable > 30.0f) return;
        if (data.caveRarity < 0.15f) return;

        int cx = chunk.getMinBlockX() + 8;
        int cz = chunk.getMinBlockZ() + 8;

        long seed = level.getSeed() ^ chunk.x ^ chunk.z ^ 0xcafebabeL;
        Random rng = new Random(seed);

        // Place water pools at multiple levels
        int numLevels = 4 + rng.nextInt(3);

        for (int i = 0; i < numLevels; i++) {
            int y = level.getMinBuildHeight() + 30 + (i * 8);

            // Checks the current chunk's centre, which is always inside this chunk.
            if (level.hasChunk(cx >> 4, cz >> 4)) {
                BlockPos pos = new BlockPos(cx, y, cz);
                if (level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced()) {
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), 1);
                }

                // Small cave arms
                int armLen = 2 + rng.nextInt(2);
                for (int d = 0; d < armLen; d++) {
                    BlockPos[] arms = {
                        new BlockPos(cx + d + 1, y, cz),
                        new BlockPos(cx - d - 1, y, cz),
                        new BlockPos(cx, y, cz + d + 1),
                        new BlockPos(cx, y, cz - d - 1),
                    };
                    for (BlockPos arm : arms) {
                        // Arms are placed whether or not the centre block took water.
                        if (level.isEmptyBlock(arm) || level.getBlockState(arm).canBeReplaced()) {
                            level.setBlock(arm, Blocks.WATER.defaultBlockState(), 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Apply river recharge — additional water along a likely flow path through the terrain.
     */
    private static void applyRiverRecharge(ServerLevel level, ChunkPos chunk, HydrologyData data) {
        if (!Config.cachedEnableEnhancedWorldgen) return;

        // Dimension gate: overworld only
        if (level.dimension() != Level.OVERWORLD) return;

        if (data.waterTable > 30.0f) return;
        if (data.caveRarity < 0.3f) return;

        // Use terrain analysis to find a flow path instead of geometric pattern
        TerrainAnalyzer analyzer = TerrainAnalyzer.get();

        int cx = chunk.getMinBlockX() + 8;
        int cz = chunk.getMinBlockZ() + 8;
        // Flow tracing starts one block above the surface.
        int centerY = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx, cz);
        BlockPos startPos = new BlockPos(cx, centerY, cz);

        TerrainAnalyzer.TerrainAnalysis analysis = analyzer.analyze(level, startPos);
        // A low-potential chunk exits before any random draws or path tracing.
        if (analysis.flowPotential < 0.4f) return;  // Too little flow potential

        long seed = level.getSeed() ^ chunk.x ^ chunk.z ^ 0xbeefL;
        Random rng = new Random(seed);
        // 6 to 9 steps requested from the tracer; the returned list may be shorter.
        int numBlocks = 6 + rng.nextInt(4);

        List<BlockPos> flowPath = analyzer.traceFlowPath(level, startPos, numBlocks);
        for (BlockPos pos : flowPath) {
            // Path points can leave this chunk; unloaded targets are skipped instead of forcing a
            // load.
            if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) continue;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
            BlockPos surfacePos = new BlockPos(pos.getX(), y, pos.getZ());
            if (level.isEmptyBlock(surfacePos) || level.getBlockState(surfacePos).canBeReplaced()) {
                level.setBlock(surfacePos, Blocks.WATER.defaultBlockState(), 1);
            }
        }
    }
}
