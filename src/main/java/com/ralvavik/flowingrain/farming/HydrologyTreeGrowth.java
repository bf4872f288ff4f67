/*
 * Gives saplings near players a hydrology-driven chance to advance toward a tree. On a server-side
 * post-level tick, with gameplay systems enabled, about 5% of ticks sample 75 positions around
 * each player. Each sapling found gets a modifier from its chunk's seeded hydrology. Above 1, the
 * sapling has a chance to call advanceTree.
 */
package com.ralvavik.flowingrain.farming;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

// Hydrology-influenced sapling growth
@EventBusSubscriber(modid = "flowingrain")
public class HydrologyTreeGrowth {

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!Config.cachedEnableGameplaySystems) return;
        if (serverLevel.random.nextFloat() > 0.05f) return;

        for (ServerPlayer player : serverLevel.players()) {
            BlockPos playerPos = player.blockPosition();
            int range = 8;

            // Offsets -8 to 8 in steps of 4 cover 5 × 5 columns at 3 heights. Saplings off this
            // grid are never checked.
            for (int x = -range; x <= range; x += 4) {
                for (int z = -range; z <= range; z += 4) {
                    for (int y = -1; y <= 1; y++) {
                        BlockPos pos = playerPos.offset(x, y, z);
                        BlockState state = serverLevel.getBlockState(pos);

                        if (state.getBlock() instanceof SaplingBlock sapling) {
                            HydrologyData data = HydrologyHandler.get()
                                    .getSeededData(serverLevel, new ChunkPos(pos));
                            float modifier = saplingModifier(data);
                            if (modifier <= 0f) continue;
                            if (modifier > 1f) {
                                // The chance is 0.05 × (modifier - 1), half the crop rate. The
                                // best case of 1.0 + 0.3 + 0.2 + 0.2 = 1.7 gives 3.5% per sampled
                                // tick.
                                if (serverLevel.random.nextFloat() < 0.05f * (modifier - 1f)) {
                                    sapling.advanceTree(serverLevel, pos, state, serverLevel.random);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the crop modifier, high saturation has no penalty here. A water table below 20
     * subtracts 0.6, which caps the best case at 1.1, a 0.5% chance.
     */
    private static float saplingModifier(HydrologyData data) {
        float modifier = 1.0f;
        if (data.surfaceMoisture > 60f) modifier += 0.3f;
        if (data.deepMoisture > 70f) modifier += 0.2f;
        if (data.saturation > 80f) modifier += 0.2f;
        if (data.waterTable < 20f) modifier -= 0.6f;

        return Math.max(0.1f, modifier);
    }
}
