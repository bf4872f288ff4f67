// Stand-in for Minecraft's ParticleTypes: only the splash particle this mod uses.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleOptions SPLASH = new ParticleOptions() {
        @Override
        public String toString() { return "minecraft:splash"; }
    };
}
