// Stand-in for Minecraft's Fluid type.
package net.minecraft.world.level.material;

public record Fluid(String name) {
}
