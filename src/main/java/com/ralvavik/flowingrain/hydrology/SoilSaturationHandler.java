/*
 * Updates a HydrologyData in place. Rainfall, evaporation and infiltration each recompute
 * saturation as 0.8 × surfaceMoisture, so saturation reaches 80 only when surface moisture is 100.
 */
package com.ralvavik.flowingrain.hydrology;

import net.minecraft.server.level.ServerLevel;

public class SoilSaturationHandler {
    
    private static final SoilSaturationHandler INSTANCE = new SoilSaturationHandler();
    public static SoilSaturationHandler get() { return INSTANCE; }
    
    public void applyRainfall(HydrologyData data, float rainfall) {
        data.surfaceMoisture = Math.min(100.0f, data.surfaceMoisture + (rainfall * 0.6f));
        data.saturation = data.surfaceMoisture * 0.8f;
    }
    
    public void updateWaterTable(HydrologyData data) {
        // Example: base 40 and deepMoisture 70 give a target of 38, clamped to 10–80; the table
        // then moves a tenth of the gap, from 40 to 39.8.
        float target = data.baseWaterTable - ((data.deepMoisture - 50.0f) * 0.1f);
        target = Math.max(10.0f, Math.min(80.0f, target));
        data.waterTable += (target - data.waterTable) * 0.1f;
    }
    
    public void evaporate(ServerLevel level, HydrologyData data, float evaporationRate) {
        // Day means the first 12000 ticks of each 24000-tick cycle; below 30 moisture the loss is
        // half again as large.
        boolean isDay = level.getDayTime() % 24000 < 12000;
        float rate = (isDay ? 0.2f : 0.05f) * evaporationRate;
        if (data.surfaceMoisture < 30.0f) rate *= 1.5f;
        data.surfaceMoisture = Math.max(0.0f, data.surfaceMoisture - rate);
        data.saturation = data.surfaceMoisture * 0.8f;
    }
    
    public void infiltrate(HydrologyData data) {
        // Moves 5% of surface moisture down: 60 becomes 57 and deep moisture gains 3, with any
        // amount above 100 dropped.
        float move = data.surfaceMoisture * 0.05f;
        data.surfaceMoisture -= move;
        data.deepMoisture = Math.min(100.0f, data.deepMoisture + move);
        data.saturation = data.surfaceMoisture * 0.8f;
    }
}
