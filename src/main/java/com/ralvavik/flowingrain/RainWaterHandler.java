/*
 * Turns rain into placed water around each server-side player. After a player tick, once per
 * configured interval, it samples random columns inside a circular radius, takes the surface
 * position of each column and asks WeatherCompat.isRainingAt whether rain falls there. At a
 * raining spot, water that passes the boost check is replaced with a source, and an air spot gets
 * either a source block or a flowing water block according to the config chances. Every Config
 * value is read again on each tick, so changed settings apply without a restart.
 */
package com.ralvavik.flowingrain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "flowingrain")
public class RainWaterHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        if (!Config.ENABLED.get()) {
            return;
        }

        Level level = player.level();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (Config.ONLY_OVERWORLD.get() && serverLevel.dimension() != Level.OVERWORLD) {
            return;
        }

        // tickCount is each player's own counter, so players run their batches on different ticks
        // rather than all together; with INTERVAL_TICKS at 20, each player samples once every 20
        // ticks.
        if ((player.tickCount % Config.INTERVAL_TICKS.get()) != 0) {
            return;
        }

        // attempts is an upper bound on placements; a sample rejected by the circle test, the rain
        // check or the fill rules still uses up one attempt.
        int attempts = Config.ATTEMPTS_PER_INTERVAL.get();
        if (attempts <= 0) {
            return;
        }

        int radius = Config.RADIUS_BLOCKS.get();
        RandomSource random = serverLevel.random;
        BlockPos playerPos = player.blockPosition();

        for (int i = 0; i < attempts; i++) {
            // nextInt(2r+1) yields 0..2r, so dx and dz are uniform over -radius..radius, and
            // samples in the corners of that square are dropped to leave a disc. With radius 8,
            // the offset (6,6) gives 72 > 64 and is skipped, while (5,6) gives 61 and is kept. A
            // radius of 0 always picks the player's own column.
            int dx = random.nextInt(radius * 2 + 1) - radius;
            int dz = random.nextInt(radius * 2 + 1) - radius;
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }

            int x = playerPos.getX() + dx;
            int z = playerPos.getZ() + dz;
            // getHeight returns the first y above the highest block this heightmap counts, with
            // leaves excluded, so placePos sits on top of the column rather than inside it.
            int surfaceY = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Places at the heightmap result, the free block on the ground.
            BlockPos placePos = new BlockPos(x, surfaceY, z);

            // Under weather2 this call can also change the level's rain strength as a side effect,
            // once for every raining sample.
            if (!WeatherCompat.isRainingAt(serverLevel, placePos)) {
                continue;
            }

            BlockState current = serverLevel.getBlockState(placePos);
            FluidState fluid = current.getFluidState();

            // BOOST existing flowing water if enabled
            if (Config.BOOST_EXISTING_FLOWING.get()
                    && fluid.is(Fluids.WATER)
                    && !fluid.isSource()) {
                // Flag 3 notifies neighbours and sends the change to clients, and the default
                // water state is a source block; continue skips the air rules because the spot
                // holds water, not air.
                serverLevel.setBlock(placePos, Blocks.WATER.defaultBlockState(), 3);
                continue;
            }

            // Only fill air
            if (!current.isAir()) {
                continue;
            }

            // If preferred, spots without nearby water only get filled with NEAR_WATER_CHANCE
            if (Config.PREFER_NEAR_EXISTING_WATER.get()) {
                boolean nearWater = false;
                // The loop covers the four horizontal sides, and the block below is checked after
                // it, so water one step down also counts as near.
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    if (serverLevel.getFluidState(placePos.relative(dir)).is(Fluids.WATER)) {
                        nearWater = true;
                        break;
                    }
                }
                if (serverLevel.getFluidState(placePos.below()).is(Fluids.WATER)) {
                    nearWater = true;
                }

                // An isolated spot is kept only when nextDouble() is at most NEAR_WATER_CHANCE;
                // with a chance of 0.25, about three in four isolated spots are skipped. Spots
                // next to water make no roll at all.
                if (!nearWater && random.nextDouble() > Config.NEAR_WATER_CHANCE.get()) {
                    continue;
                }
            }

            // Decide source vs flowing based on chance
            if (random.nextDouble() < Config.FULL_SOURCE_CHANCE.get()) {
                serverLevel.setBlock(placePos, Blocks.WATER.defaultBlockState(), 3);
            } else {
                // LEVEL 1 is a flowing, non-source water state rather than a source.
                BlockState flowing = Blocks.WATER.defaultBlockState()
                        .setValue(LiquidBlock.LEVEL, 1);
                serverLevel.setBlock(placePos, flowing, 3);
            }
        }
    }
}
