/*
 * Holds the hydrology camera's on/off flag and draws its text overlay. toggle flips the flag.
 * renderOverlay draws only when the flag is on, CameraCycleInterceptor reports a HYDROLOGY_* view,
 * and both a level and a player exist. The overlay shows the view name followed by fixed
 * placeholder readings.
 */
package com.ralvavik.flowingrain.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Hydrology camera views toggled with a keybind.
 */
public class HydrologyCameraController {
    /**
     * Starts off, and this static flag is shared by the key, GUI and F5 handlers.
     */
    private static boolean active = false;

    public static void toggle() {
        active = !active;
    }

    public static boolean isActive() {
        return active;
    }

    public static void renderOverlay(GuiGraphics gfx) {
        if (!active) return;

        ExtendedCameraType type = CameraCycleInterceptor.getCameraType();
        // Vanilla views draw nothing even while the camera is active, so F5 must first step into a
        // HYDROLOGY_* type.
        if (type == ExtendedCameraType.FIRST_PERSON
                || type == ExtendedCameraType.THIRD_PERSON_BACK
                || type == ExtendedCameraType.THIRD_PERSON_FRONT) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        if (mc.player == null) return;

        // Client-side: only placeholder text is shown.
        int overlayX = 10;
        int overlayY = 10;

        gfx.drawString(mc.font, "[Hydrology Camera: " + type.name() + "]",
                overlayX, overlayY, 0x00FFAA);
        // Each line is drawn 12 pixels below the previous one, starting at (10, 10).
        overlayY += 12;
        gfx.drawString(mc.font, "Surface Moisture: N/A (Client)", overlayX, overlayY, 0x00FFAA);
        overlayY += 12;
        gfx.drawString(mc.font, "Deep Moisture: N/A (Client)", overlayX, overlayY, 0x00FFAA);
        overlayY += 12;
        gfx.drawString(mc.font, "Saturation: N/A (Client)", overlayX, overlayY, 0x00FFAA);
        overlayY += 12;
        gfx.drawString(mc.font, "Water Table: N/A (Client)", overlayX, overlayY, 0x00FFAA);
        overlayY += 12;
    }
}
