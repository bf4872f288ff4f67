/*
 * Two states, OFF and ACTIVE, for the hydrology camera.
 */
package com.ralvavik.flowingrain.client;

public enum HydrologyCameraMode {
    OFF,
    ACTIVE
}
