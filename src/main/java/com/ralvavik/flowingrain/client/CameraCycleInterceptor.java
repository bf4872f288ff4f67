package com.ralvavik.flowingrain.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Tracks Minecraft's F5 camera-cycle key: it mirrors the vanilla camera type into our own
 * ExtendedCameraType, and steps through the extended types while the hydrology camera is on.
 */
@EventBusSubscriber(modid = "flowingrain", value = Dist.CLIENT)
public class CameraCycleInterceptor {
    /**
     * Holds a vanilla view type, or a HYDROLOGY_* view reached with F5 while the hydrology camera
     * is on; the overlay in HydrologyCameraController draws only for the latter.
     */
    private static ExtendedCameraType current = ExtendedCameraType.FIRST_PERSON;

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // F5 (key 294) pressed
        if (event.getKey() != 294 || event.getAction() != 1) return; // GLFW_PRESS
        if (HydrologyCameraController.isActive()) {
            current = current.next();
            return;
        }
        // The key event comes before the game cycles the view on its next tick, so the option still
        // holds the type before the press; its cycle() is the view the press leads to.
        var mc = Minecraft.getInstance();
        // Read the vanilla camera type after this press and map to ours
        ExtendedCameraType type = switch (mc.options.getCameraType().cycle()) {
            case FIRST_PERSON -> ExtendedCameraType.FIRST_PERSON;
            case THIRD_PERSON_BACK -> ExtendedCameraType.THIRD_PERSON_BACK;
            case THIRD_PERSON_FRONT -> ExtendedCameraType.THIRD_PERSON_FRONT;
        };
        // Overwritten on every F5 press; the switch covers all three vanilla types.
        current = type;
    }

    public static ExtendedCameraType getCameraType() {
        return current;
    }
}
