package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.GameRunner;

/**
 * In a JVM of its own: the camera state is static, as in the game.
 */
class CameraTest {
    @Test
    void hydrologyCameraOverlayDrawsOnlyForHydrologyViews() throws Exception {
        GameRunner game = Game.start(null);
        // Key 294 cycles the view and key 295 toggles the hydrology camera; the order of presses
        // sets up each check below.
        game.run("key 294");
        game.run("key 294");
        // With the camera off nothing is drawn, whatever the view.
        assertEquals("", game.run("frame"), "camera off");
        game.run("key 295");
        assertEquals("", game.run("frame"), "camera on, vanilla view");
        // Two presses with the camera off left the view, and its mirror, at THIRD_PERSON_FRONT.
        game.run("key 294");
        // With the camera on, the next view press enters the overview, whose overlay lists the
        // water table. The press after that moves to the water table view.
        String overlay = game.run("frame");
        assertTrue(overlay.contains("[Hydrology Camera: HYDROLOGY_OVERVIEW]") && overlay.contains("Water Table"), overlay);
        game.run("key 294");
        assertTrue(game.run("frame").contains("HYDROLOGY_WATER_TABLE"));
        game.run("key 295");
        assertEquals("", game.run("frame"), "camera off again");
        game.stop();
    }
}
