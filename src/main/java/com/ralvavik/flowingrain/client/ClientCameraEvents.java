/*
 * After each frame's GUI is drawn, hands its graphics to HydrologyCameraController to draw the
 * hydrology overlay, but only while that camera is toggled on.
 */
package com.ralvavik.flowingrain.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "flowingrain", value = Dist.CLIENT)
public class ClientCameraEvents {
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (HydrologyCameraController.isActive()) {
            HydrologyCameraController.renderOverlay(event.getGuiGraphics());
        }
    }
}
