// Stand-in for Minecraft's LiquidBlock: level 0 is a source, 1 to 15 flowing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
    private final Fluid source;
    private final Fluid flowing;

    public LiquidBlock(String name, Fluid source, Fluid flowing) {
        super(name, Shape.OPEN, Map.of(LEVEL, 0));
        this.source = source;
        this.flowing = flowing;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        // Flowing states here carry no amount or falling flag, unlike the game's fluid states.
        return level == 0 ? new FluidState(source, true) : new FluidState(flowing, false);
    }
}
