// Stand-in for Minecraft's Block: a block type with the few traits the game's checks read.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;

public class Block {
    /** AIR: empty; SOLID: full opaque cube; OPEN: replaceable and see-through (plants, fluids); PARTIAL: neither. */
    public enum Shape { AIR, SOLID, OPEN, PARTIAL }

    private final String name;
    private final Shape shape;
    private final BlockState defaultState;

    public Block(String name, Shape shape, Map<IntegerProperty, Integer> defaults) {
        this.name = name;
        this.shape = shape;
        this.defaultState = new BlockState(this, defaults);
    }

    public Block(String name, Shape shape) { this(name, shape, Map.of()); }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean isAir() { return shape == Shape.AIR; }

    public boolean isReplaceable() { return shape == Shape.AIR || shape == Shape.OPEN; }

    public boolean isSolid() { return shape == Shape.SOLID; }

    /** Whether the block stops movement, as the motion-blocking heightmap counts it. */
    public boolean blocksMotion() { return shape == Shape.SOLID || shape == Shape.PARTIAL; }

    public FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    public String getName() { return name; }

    /**
     * Prints the bare id, where the game's Block prints it wrapped as Block{id}.
     */
    @Override
    public String toString() { return "minecraft:" + name; }
}
