/*
 * Three vanilla views followed by four hydrology views, cycled in declaration order.
 */
package com.ralvavik.flowingrain.client;

/**
 * Extended camera types including Hydrology overlay views.
 */
public enum ExtendedCameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT,
    HYDROLOGY_OVERVIEW,
    HYDROLOGY_WATER_TABLE,
    HYDROLOGY_MOISTURE_MAP,
    HYDROLOGY_AQUIFER_VIEW;

    public ExtendedCameraType next() {
        // Wraps around by modulo: from HYDROLOGY_AQUIFER_VIEW (ordinal 6), (6 + 1) % 7 = 0 gives
        // FIRST_PERSON.
        return values()[(ordinal() + 1) % values().length];
    }
}
