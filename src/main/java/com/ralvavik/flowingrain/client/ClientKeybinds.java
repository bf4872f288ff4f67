/*
 * Creates and registers a hydrology-camera key mapping that defaults to F6 under the misc
 * category, then toggles HydrologyCameraController whenever a key event finds a pending click on
 * it.
 */
package com.ralvavik.flowingrain.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Client-side keybinds for Hydrology Camera.
 */
@EventBusSubscriber(modid = "flowingrain", value = Dist.CLIENT)
public class ClientKeybinds {
    /**
     * Null until registerKeys runs, and onKeyInput reads it on every key event.
     */
    public static KeyMapping HYDROLOGY_CAM_KEY;

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        HYDROLOGY_CAM_KEY = new KeyMapping(
                "key.flowingrain.hydrology_camera",
                InputConstants.KEY_F6,
                "key.categories.misc"
        );

        event.register(HYDROLOGY_CAM_KEY);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Each consumeClick call uses up one queued press, so one pending press leads to one
        // toggle.
        if (HYDROLOGY_CAM_KEY.consumeClick()) {
            HydrologyCameraController.toggle();
        }
    }
}
