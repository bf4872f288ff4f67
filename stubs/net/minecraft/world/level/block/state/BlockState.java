// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.isAir(); }

    public boolean canBeReplaced() { return block.isReplaceable(); }

    /**
     * Means the SOLID shape here; the game reads the block's occlusion shape.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.isSolid(); }

    /**
     * Only SOLID blocks count here, whatever the face; in the game full-cube blocks like leaves
     * also have sturdy faces.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return block.isSolid(); }

    public FluidState getFluidState() { return block.getFluidState(this); }

    public Integer getValue(IntegerProperty property) {
        Integer value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        return value;
    }

    public BlockState setValue(IntegerProperty property, Integer value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.name() + " as it does not exist in " + block);
        if (value < property.min() || value > property.max()) throw new IllegalArgumentException("Cannot set property " + property.name() + " to " + value + " on " + block);
        Map<IntegerProperty, Integer> copy = new java.util.HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        Map<String, Integer> sorted = new TreeMap<>();
        values.forEach((k, v) -> sorted.put(k.name(), v));
        return block + sorted.toString().replace('{', '[').replace('}', ']').replace(", ", ",");
    }
}
