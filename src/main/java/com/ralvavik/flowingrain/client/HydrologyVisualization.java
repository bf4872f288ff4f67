/*
 * Draws four vertical bars near the bottom-right of the GUI for a HydrologyData's surface
 * moisture, deep moisture, saturation and water table, each treated as a 0 to 100 fill.
 */
package com.ralvavik.flowingrain.client;

import com.ralvavik.flowingrain.hydrology.HydrologyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class HydrologyVisualization {
    public static void renderBars(GuiGraphics gfx, HydrologyData data) {
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        int barWidth = 20;
        int barHeight = 100;
        int spacing = 10;

        // Four bars and five gaps take 4 * 20 + 5 * 10 = 130 pixels, so on a 427-wide GUI the
        // first bar starts at x = 297.
        int baseX = sw - (barWidth * 4 + spacing * 5);
        int baseY = sh - barHeight - 20;

        drawBar(gfx, baseX, baseY, barWidth, barHeight, data.surfaceMoisture, 0xFF0044FF, "Surf");
        drawBar(gfx, baseX + barWidth + spacing, baseY, barWidth, barHeight, data.deepMoisture, 0xFF00FF44, "Deep");
        drawBar(gfx, baseX + (barWidth + spacing) * 2, baseY, barWidth, barHeight, data.saturation, 0xFFFFAA00, "Sat");

        // Inverts the water table and clamps it to 0..100: 30 gives a fill of 70, and -10 gives
        // 110, which is clamped to 100.
        float wtNorm = Math.max(0, Math.min(100, 100 - data.waterTable));
        drawBar(gfx, baseX + (barWidth + spacing) * 3, baseY, barWidth, barHeight, wtNorm, 0xFFAA00FF, "WT");
    }

    private static void drawBar(GuiGraphics gfx, int x, int y, int w, int h, float value, int color, String label) {
        // The fill grows upward from the bottom: a value of 50 on a 100-high bar fills 50 pixels,
        // with its top at y + 50.
        int filled = (int) (h * (value / 100f));
        int top = y + (h - filled);

        gfx.fill(x, y, x + w, y + h, 0x88000000);
        gfx.fill(x + 1, top, x + w - 1, y + h - 1, color);

        Minecraft mc = Minecraft.getInstance();
        gfx.drawString(mc.font, label, x, y - 10, 0xFFFFFF);
    }
}
