// Stand-in for Blaze3D's Window: only the GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; the real size follows window and GUI scale.
     */
    public int getGuiScaledWidth() { return 427; }

    public int getGuiScaledHeight() { return 240; }
}
