/*
 * Checks each server chunk as it loads, when enhanced worldgen is on, using that chunk's seeded
 * hydrology data. Chunks that are wetlands and have not yet had hydrology worldgen applied get
 * their centre-column grass surface turned to mud, and tall grass placed on top where there is
 * room.
 */
package com.ralvavik.flowingrain.worldgen;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Applies wetland features (mud, tall grass) to wetland chunks when they load.
 */
@EventBusSubscriber(modid = "flowingrain")
public class WetlandBiomeModifier {

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Config.cachedEnableEnhancedWorldgen) return;

        ChunkPos chunk = event.getChunk().getPos();
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        // Only reads the worldgenApplied flag and never sets it, so it depends on the other load
        // handler for that.
        if (data.worldgenApplied) return;
        if (!data.isWetland()) return;

        // Adding 8 picks the chunk's centre column, e.g. chunk x=2 has minBlockX 32, giving x=40.
        int x = chunk.getMinBlockX() + 8;
        int z = chunk.getMinBlockZ() + 8;
        // The heightmap gives the first free block; the surface block sits one below
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;

        BlockPos pos = new BlockPos(x, y, z);

        if (level.getBlockState(pos).is(Blocks.GRASS_BLOCK)) {
            level.setBlock(pos, Blocks.MUD.defaultBlockState(), 3);
        }

        BlockPos above = pos.above();
        // The state is read again after the possible mud swap, so the sturdiness test checks the
        // new mud block.
        if (level.isEmptyBlock(above) && level.getBlockState(pos).isFaceSturdy(
                level, pos, Direction.UP)) {
            // Places both halves of the tall grass.
            DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), above, 3);
        }
    }
}
