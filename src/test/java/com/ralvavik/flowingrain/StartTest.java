/*
 * Starts a game without config text, checks that `/hydrology here` answers with its labelled
 * fields and that an unknown subcommand gets the syntax error, then stops the game.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.GameRunner;

class StartTest {
    @Test
    void modLoadsAndAnswersHydrologyHere() throws Exception {
        GameRunner game = Game.start(null);
        String here = game.run("/hydrology here");
        assertTrue(here.startsWith("Hydrology: "), here);
        assertTrue(here.contains("Surface Moisture: ") && here.contains("Water Table Depth: "), here);
        assertEquals("Unknown or incomplete command, see below for error: hydrology nonsense<--[HERE]", game.run("/hydrology nonsense"));
        game.stop();
    }
}
