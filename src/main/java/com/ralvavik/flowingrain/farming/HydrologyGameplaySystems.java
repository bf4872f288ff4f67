/*
 * A single shared instance answers hydrology queries for other gameplay code. It gives growth,
 * fishing, spawn and hydration scales from the chunk's seeded data, and runs block scans for
 * nearby water. Every method returns a neutral value (1, false or 0.5) when gameplay systems are
 * disabled. The two scanning methods reuse one mutable position field, so each call overwrites it.
 */
package com.ralvavik.flowingrain.farming;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public class HydrologyGameplaySystems {

    private static final HydrologyGameplaySystems INSTANCE = new HydrologyGameplaySystems();

    public static HydrologyGameplaySystems get() {
        return INSTANCE;
    }

    /**
     * Reused by the scan loops instead of allocating a BlockPos for each checked block.
     */
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    private final Random random = new Random();

    public float getCropGrowthMultiplier(ServerLevel level, BlockPos pos) {
        if (!Config.cachedEnableGameplaySystems) return 1f;

        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        // Tiers are checked from wettest down. For example, moisture 50 returns 1.1 and moisture
        // 15 returns 0.8. Values from 20 to 40 inclusive return 1.0.
        if (data.surfaceMoisture > 60f) return 1.2f;
        if (data.surfaceMoisture > 40f) return 1.1f;
        if (data.surfaceMoisture < 20f) return 0.8f;
        return 1.0f;
    }

    public float getFishingQualityMultiplier(ServerLevel level, BlockPos pos) {
        if (!Config.cachedEnableGameplaySystems) return 1f;

        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        if (data.isWetland()) return 1.5f;
        if (data.saturation > 70f) return 1.3f;
        if (data.surfaceMoisture > 50f) return 1.1f;
        if (data.isArid()) return 0.7f;

        return 1.0f;
    }

    public float getWildlifeSpawnMultiplier(ServerLevel level, BlockPos pos, EntityType<?> entityType) {
        if (!Config.cachedEnableGameplaySystems) return 1f;

        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        // Aquatic types get 2.0 in wetlands, 1.5 above 60 saturation, and 1.2 above 40 moisture.
        // If none match, they fall past the land-animal branch, which cannot match them, and
        // return 1.0.
        if (entityType == EntityType.FROG ||
                entityType == EntityType.DOLPHIN ||
                entityType == EntityType.SQUID ||
                entityType == EntityType.TURTLE ||
                entityType == EntityType.SALMON ||
                entityType == EntityType.COD ||
                entityType == EntityType.PUFFERFISH ||
                entityType == EntityType.TROPICAL_FISH) {

            if (data.isWetland()) return 2.0f;
            if (data.saturation > 60f) return 1.5f;
            if (data.surfaceMoisture > 40f) return 1.2f;
        }

        // Listed land animals are halved only in arid chunks. In every other chunk they get 1.0.
        if (data.isArid() && (entityType == EntityType.COW ||
                entityType == EntityType.PIG ||
                entityType == EntityType.SHEEP ||
                entityType == EntityType.CHICKEN ||
                entityType == EntityType.RABBIT)) {
            return 0.5f;
        }

        return 1.0f;
    }

    /**
     * Scans (2·radius + 1)² columns over 5 heights; radius 4 means 81 × 5 = 405 block reads. It
     * returns at the first water block within 3 of the column's world-surface height, which
     * excludes deep underground water. With a negative radius the loops never run and it returns
     * false.
     */
    public boolean isNearNaturalWater(ServerLevel level, BlockPos pos, int radius) {
        if (!Config.cachedEnableGameplaySystems) return false;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    mutablePos.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    var state = level.getBlockState(mutablePos);

                    if (state.is(Blocks.WATER)) {
                        int surfaceY = level.getHeight(
                                Heightmap.Types.WORLD_SURFACE,
                                mutablePos.getX(),
                                mutablePos.getZ()
                        );

                        if (Math.abs(mutablePos.getY() - surfaceY) <= 3) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A fixed 7 × 7 × 3 box of 147 blocks. Any water block counts, at any depth relative to the
     * surface.
     */
    public boolean shouldApplyWaterBonus(ServerLevel level, BlockPos pos) {
        if (!Config.cachedEnableGameplaySystems) return false;

        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    mutablePos.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);

                    if (level.getBlockState(mutablePos).is(Blocks.WATER)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public float getHydrationLevel(ServerLevel level, BlockPos pos) {
        if (!Config.cachedEnableGameplaySystems) return 0.5f;

        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        // Moisture is scaled to 0–1 and clamped. For example, 45 gives 0.45, 130 gives 1.0, and a
        // negative value gives 0.
        return Math.min(1.0f, Math.max(0.0f, data.surfaceMoisture / 100.0f));
    }
}
