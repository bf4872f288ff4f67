// Stand-in for Minecraft's FluidState: is(fluid) compares the exact fluid, so flowing water is not WATER.
package net.minecraft.world.level.material;

public record FluidState(Fluid type, boolean isSource) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, false);

    public boolean is(Fluid fluid) { return type == fluid; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }
}
