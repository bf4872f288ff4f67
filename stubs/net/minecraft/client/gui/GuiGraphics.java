// Stand-in for Minecraft's GuiGraphics: a renderer that writes each drawn string and filled box as a text line.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final List<String> out;

    public GuiGraphics(List<String> out) { this.out = out; }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /**
     * The shadow flag is ignored here, while the game draws a drop shadow when it is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        out.add(String.format("text %d,%d #%06X %s", x, y, color & 0xFFFFFF, text));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        out.add(String.format("fill %d,%d %d,%d #%08X", x1, y1, x2, y2, color));
    }
}
