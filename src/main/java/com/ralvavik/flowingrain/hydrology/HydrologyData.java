/*
 * Holds one location's moisture state on 0–100 scales and turns it into labels; a lower waterTable
 * means water sits closer to the surface.
 */
package com.ralvavik.flowingrain.hydrology;

public class HydrologyData {
    public float surfaceMoisture = 0.0f; // 0 to 100
    public float deepMoisture = 0.0f;    // 0 to 100
    public float saturation = 0.0f;      // 0 to 100
    public float waterTable = 40.0f;     // 0 to 100 (Lower = higher water table, closer to surface)
    
    // Static baseline values
    public float baseMoisture = 50.0f;
    public float baseWaterTable = 40.0f;
    
    // 3D Worldgen Variables
    // 0-1: How rare this location is
    public float springRarity = 0.5f;
    public float aquiferRarity = 0.5f;
    public float caveRarity = 0.5f;
    
    public boolean worldgenApplied = false;
    
    public boolean isSaturated() {
        return saturation >= 80.0f;
    }
    
    public boolean isWetland() {
        return saturation >= 80.0f && waterTable < 40.0f;
    }
    
    public boolean isArid() {
        return waterTable > 55.0f && surfaceMoisture < 30.0f;
    }
    
    /**
     * Checks run in order and the first match wins: waterTable 25 with surfaceMoisture 80 gives
     * "Floodplain", not "Humid", unless saturation is at least 80.
     */
    public String describeClimate() {
        if (isWetland()) return "Wetland";
        if (isArid()) return "Arid";
        if (waterTable < 30.0f) return "Floodplain";
        if (surfaceMoisture > 70.0f) return "Humid";
        if (surfaceMoisture < 25.0f) return "Dry";
        return "Temperate";
    }
    
    /**
     * Bounds are strict, so surfaceMoisture exactly 30 reads "Dry".
     */
    public String describeMoisture() {
        if (surfaceMoisture > 90.0f) return "Saturated";
        if (surfaceMoisture > 60.0f) return "Moist";
        if (surfaceMoisture > 30.0f) return "Damp";
        if (surfaceMoisture > 10.0f) return "Dry";
        return "Parched";
    }
}
