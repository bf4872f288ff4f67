// Stand-in for Minecraft's DoublePlantBlock: a plant two blocks tall, placed as a lower and an upper half.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public class DoublePlantBlock extends Block {
    public DoublePlantBlock(String name) { super(name, Shape.OPEN); }

    /** Places the lower half at pos and the upper half above it. */
    public static void placeAt(ServerLevel level, BlockState state, BlockPos pos, int flags) {
        level.setBlock(pos, state, flags);
        // Places the same state above; the game gives the upper block an upper-half state.
        level.setBlock(pos.above(), state, flags);
    }
}
