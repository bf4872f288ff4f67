// Stand-in for Minecraft's CropBlock: ages 0 to 7; bone meal adds 2 to 5 ages.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    /**
     * The open shape makes wheat replaceable here; the game's crops are not.
     */
    public CropBlock(String name) { super(name, Shape.OPEN, Map.of(AGE, 0)); }

    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(7, state.getValue(AGE) + 2 + random.nextInt(4));
        level.setBlock(pos, state.setValue(AGE, age), 2);
    }
}
