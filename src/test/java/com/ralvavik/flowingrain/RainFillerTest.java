package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import standin.GameRunner;

/**
 * The root RainWaterHandler fills water at the heightmap, on the ground; the spawn chunk is arid,
 * so the hydrology simulation places none there.
 */
class RainFillerTest {
    /** Water near the player after rain, and how much of it has air under it. */
    private static int[] fillerWater(String config) throws Exception {
        GameRunner game = Game.start(config);
        // 400 ticks of rain for the filler to act.
        game.run("/rr rain on");
        game.run("tick 400");
        ServerLevel level = game.server().overworld();
        BlockPos p = game.player().blockPosition();
        int[] count = new int[2];
        // A 17 × 17 square around the player, y 40 to 129.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = 40; y < 130; y++) {
                    // Same x and z offset, at absolute height y.
                    BlockPos pos = p.offset(x, 0, z).offset(0, y - p.getY(), 0);
                    if (level.getBlockState(pos).is(Blocks.WATER)) {
                        count[0]++;
                        // Water over air would be floating; the filler must place water only on
                        // the ground.
                        if (level.getBlockState(pos.below()).isAir()) count[1]++;
                    }
                }
            }
        }
        game.stop();
        return count;
    }

    @Test
    void fillsWaterOnTheGroundNearThePlayerWhileItRainsUnlessDisabled() throws Exception {
        int[] on = fillerWater(null);
        assertTrue(on[0] > 0);
        assertEquals(0, on[1], "none floats");
        // With the filler off and the spawn chunk arid, no water appears at all.
        assertEquals(0, fillerWater("enabled = false\n")[0]);
    }
}
