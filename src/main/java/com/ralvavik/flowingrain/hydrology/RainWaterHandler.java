/*
 * Reports rain strength as 0 when it is not raining; otherwise the rain level is multiplied by
 * 1.5, or by 2 in thunder, so full rain gives 1.5 or 2.0.
 */
package com.ralvavik.flowingrain.hydrology;

import net.minecraft.server.level.ServerLevel;

public class RainWaterHandler {
    private static final RainWaterHandler INSTANCE = new RainWaterHandler();
    public static RainWaterHandler get() { return INSTANCE; }
    
    public float getRainfallIntensity(ServerLevel level) {
        if (!level.isRaining()) return 0;
        float base = level.getRainLevel(1.0f);
        return level.isThundering() ? base * 2.0f : base * 1.5f;
    }
}
