// Stand-in for Minecraft's SaplingBlock: stage 0 moves to stage 1, stage 1 grows a small tree.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SaplingBlock extends Block {
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 1);

    public SaplingBlock(String name) { super(name, Shape.OPEN, Map.of(STAGE, 0)); }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.setValue(STAGE, 1), 4);
            return;
        }
        // Always grows here, with no room or soil check; the game's tree grower can fail.
        int height = 4 + random.nextInt(2);
        for (int dy = height - 2; dy <= height; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos leaf = pos.offset(dx, dy, dz);
                    if (level.getBlockState(leaf).canBeReplaced()) level.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState(), 3);
                }
            }
        }
        for (int dy = 0; dy < height; dy++) level.setBlock(pos.offset(0, dy, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
    }
}
