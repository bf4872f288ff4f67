/*
 * Speeds up crops near players using the hydrology of the chunk each crop is in. On a server-side
 * post-level tick, with gameplay systems enabled, about one tick in twenty samples a sparse grid
 * around every player. Each crop block found gets a modifier from cropModifier, built from that
 * chunk's seeded hydrology data. When the modifier exceeds 1, the crop gets a small chance of a
 * bonemeal growth step.
 */
package com.ralvavik.flowingrain.farming;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

// Conservative crop growth acceleration based on hydrology
@EventBusSubscriber(modid = "flowingrain")
public class HydrologyCropGrowth {

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!Config.cachedEnableGameplaySystems) return;
        // nextFloat() is in [0, 1), so only values up to 0.05 get past this line, which is roughly
        // 5% of ticks.
        if (serverLevel.random.nextFloat() > 0.05f) return;

        for (ServerPlayer player : serverLevel.players()) {
            BlockPos playerPos = player.blockPosition();
            int range = 8;

            // A step of 4 from -8 to 8 gives offsets -8, -4, 0, 4, 8, so 5 × 5 columns × 3 heights
            // = 75 positions per player. Crops between the sample points are never checked, and
            // players standing close together can each sample the same crop.
            for (int x = -range; x <= range; x += 4) {
                for (int z = -range; z <= range; z += 4) {
                    for (int y = -1; y <= 1; y++) {
                        BlockPos pos = playerPos.offset(x, y, z);
                        BlockState state = serverLevel.getBlockState(pos);

                        if (state.getBlock() instanceof CropBlock crop) {
                            // Data is looked up by the crop's own chunk, not the player's, so one
                            // scan can mix several chunks' values.
                            HydrologyData data = HydrologyHandler.get()
                                    .getSeededData(serverLevel, new ChunkPos(pos));
                            float modifier = cropModifier(data);
                            if (modifier <= 0f) continue;
                            if (modifier > 1f) {
                                // The chance grows with the modifier's excess over 1. For example,
                                // 1.6 gives 0.1 × 0.6 = 6% per sampled tick. At 1 or below nothing
                                // happens, so penalties only cancel bonuses here and never slow
                                // growth.
                                if (serverLevel.random.nextFloat() < 0.1f * (modifier - 1f)) {
                                    crop.performBonemeal(serverLevel, serverLevel.random, pos, state);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Terms are added independently. Moisture 70 and saturation 85 give 1.0 + 0.4 + 0.2 = 1.6.
     * Saturation above 95 also triggers the +0.2, so its net effect is -0.1. A water table below
     * 20 brings even the best case of 1.6 down to 0.9, which is no boost. The floor is 0.1.
     */
    private static float cropModifier(HydrologyData data) {
        float modifier = 1.0f;
        if (data.surfaceMoisture > 60f) modifier += 0.4f;
        if (data.surfaceMoisture < 20f) modifier -= 0.5f;
        if (data.saturation > 80f) modifier += 0.2f;
        if (data.waterTable < 20f) modifier -= 0.7f;
        if (data.saturation > 95f) modifier -= 0.3f;

        return Math.max(0.1f, modifier);
    }
}
