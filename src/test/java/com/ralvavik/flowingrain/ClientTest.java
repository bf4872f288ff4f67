/*
 * Drives a started game through the client-side features: the guide book screen, water particles
 * and sounds, and the moisture bars. Each test starts and stops its own game with Game.start, so
 * nothing carries over between tests. The game's printed output stands in for the screen: "frame"
 * returns the draw calls of one frame as text, one per line, and returns an empty string when
 * nothing is drawn. A second start with "nogui", and one with visual effects turned off in the
 * config, check that the same calls stay quiet where they should.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ralvavik.flowingrain.client.HydrologyVisualization;
import com.ralvavik.flowingrain.client.effects.HydrologyParticleEffects;
import com.ralvavik.flowingrain.hydrology.HydrologyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import standin.GameRunner;

class ClientTest {
    @Test
    void guideBookOpensTurnsPagesAndCloses() throws Exception {
        GameRunner game = Game.start(null);
        // Both sides report success; only the client side opens the screen, which the next frame
        // then shows.
        assertEquals("client: SUCCESS\nserver: SUCCESS", game.run("use flowingrain:hydrology_book"));
        String page1 = game.run("frame");
        assertTrue(page1.contains("Hydrology Guide") && page1.contains("Every chunk keeps its own hydrology:"), page1);
        // Draw calls come out in order, so a single "fill" at the very start means the background
        // is drawn once and sits under all the text.
        assertTrue(page1.startsWith("fill ") && !page1.contains("\nfill "), "one background, under the text: " + page1);
        // The page count is read from the "Page 1/N" footer, so "Page 1/6" gives 6 and the test
        // holds however long the guide grows.
        int pages = Integer.parseInt(page1.replaceAll("(?s).*Page 1/(\\d+).*", "$1"));
        assertTrue(pages > 3);
        // As the asserts show, key 263 turns back and key 262 forward; turning back on page 1 must
        // leave it on page 1.
        game.run("key 263");
        assertTrue(game.run("frame").contains("Page 1/" + pages), "nothing before the first page");
        // The loop makes pages + 1 presses, two more than the pages - 1 needed to reach the last
        // page, so the upper clamp is exercised.
        for (int i = 1; i < pages + 2; i++) game.run("key 262");
        assertTrue(game.run("frame").contains("Page " + pages + "/" + pages), "nothing after the last page");
        game.run("key 263");
        assertTrue(game.run("frame").contains("Page " + (pages - 1) + "/" + pages));
        // After key 256 the frame is empty, so no screen is left drawing.
        game.run("key 256");
        assertEquals("", game.run("frame"), "closed");
        game.stop();

        GameRunner server = Game.start(null, "nogui");
        // Only the server line comes back, and the call must not fail, because the client-only
        // screen code is never loaded.
        assertEquals("server: SUCCESS", server.run("use flowingrain:hydrology_book"), "no client class touched");
        server.stop();
    }

    @Test
    void particlesSoundsAndBarsFollowTheWaterNearby() throws Exception {
        GameRunner game = Game.start(null);
        Minecraft mc = game.client();
        BlockPos sea = null;
        // Scans row z = 60 from x = -100 to 99 for the first column whose top block is water at y
        // 63.
        for (int x = -100; x < 100 && sea == null; x++) {
            BlockPos top = Game.top(game.server().overworld(), x, 60);
            if (top.getY() == 63 && mc.level.getBlockState(top).is(Blocks.WATER)) sea = top;
        }
        // Twenty calls give the random choice many chances; every particle must be a splash, and
        // at least one must appear.
        for (int i = 0; i < 20; i++) HydrologyParticleEffects.renderNearbyWaterParticles(mc.level, sea);
        assertTrue(mc.level.getParticles().stream().allMatch(p -> p.startsWith("minecraft:splash")));
        assertFalse(mc.level.getParticles().isEmpty());

        game.run("tp " + sea.getX() + " " + sea.getZ());
        game.run("tick 201");
        HydrologyParticleEffects.playWaterSounds(mc.player, mc.level);
        assertNotNull(HydrologyParticleEffects.getLastWaterSoundPos());
        // The remembered sound position must itself be a water block.
        assertTrue(mc.level.getBlockState(HydrologyParticleEffects.getLastWaterSoundPos()).is(Blocks.WATER));

        HydrologyData data = new HydrologyData();
        // Only surface moisture is set; every other field keeps the value a new HydrologyData
        // starts with.
        data.surfaceMoisture = 50f;
        List<String> drawn = new java.util.ArrayList<>();
        // This GuiGraphics records each draw call as a string in the list, so the bars can be
        // checked without rendering.
        HydrologyVisualization.renderBars(new GuiGraphics(drawn), data);
        for (String label : new String[] { "Surf", "Deep", "Sat", "WT" }) assertTrue(drawn.stream().anyMatch(l -> l.endsWith(" " + label)), label);
        // The background spans y 120 to 220, 100 pixels tall; with 50 surface moisture the blue
        // fill starts at y 170, halfway up, inset by one pixel on each side.
        assertTrue(drawn.contains("fill 297,120 317,220 #88000000") && drawn.contains("fill 298,170 316,219 #FF0044FF"), drawn.toString());
        game.stop();

        // Reuses the sea position found in the first game.
        GameRunner off = Game.start("enableVisualEffects = false\n");
        off.run("tick 1");
        HydrologyParticleEffects.renderNearbyWaterParticles(off.client().level, sea);
        HydrologyParticleEffects.renderWaterParticle(off.client().level, sea);
        // With effects off, neither call may add a particle.
        assertTrue(off.client().level.getParticles().isEmpty(), "visual effects off");
        off.stop();
    }
}
