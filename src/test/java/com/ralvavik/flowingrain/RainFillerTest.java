package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import standin.GameRunner;

/**
 * The root RainWaterHandler fills water one block above the heightmap, so its water has air under
 * it; the hydrology simulation only places water on the ground.
 */
class RainFillerTest {
    private static int fillerWater(String config) throws Exception {
        GameRunner game = Game.start(config);
        game.run("/rr rain on");
        game.run("tick 400");
        ServerLevel level = game.server().overworld();
        BlockPos p = game.player().blockPosition();
        int count = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = 40; y < 130; y++) {
                    BlockPos pos = p.offset(x, 0, z).offset(0, y - p.getY(), 0);
                    if (level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos.below()).isAir()) count++;
                }
            }
        }
        game.stop();
        return count;
    }

    @Test
    void fillsWaterNearThePlayerWhileItRainsUnlessDisabled() throws Exception {
        assertTrue(fillerWater(null) > 0);
        assertEquals(0, fillerWater("enabled = false\n"));
    }
}
