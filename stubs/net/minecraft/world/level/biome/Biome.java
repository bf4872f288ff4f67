// Stand-in for Minecraft's Biome: a temperature that falls with height, and whether it has precipitation.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public enum Precipitation { NONE, RAIN, SNOW }

    private final String name;
    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(String name, float temperature, boolean hasPrecipitation) {
        this.name = name;
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    /** Above y 80 the air cools by 0.00125 a block, as in the game's height adjustment. */
    public float getTemperature(BlockPos pos) {
        // No positional noise is added here, unlike the game's height-adjusted temperature.
        return pos.getY() > 80 ? temperature - (pos.getY() - 80) * 0.00125f : temperature;
    }

    public boolean coldEnoughToSnow(BlockPos pos) { return getTemperature(pos) < 0.15f; }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
