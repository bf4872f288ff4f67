package com.ralvavik.flowingrain;

import com.ralvavik.flowingrain.client.ClientKeybinds;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Registered only on the physical client, so nothing here loads on a dedicated server.
 */
@EventBusSubscriber(modid = "flowingrain", value = Dist.CLIENT)
public class ClientSetup {
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
    }

    /**
     * Key mappings register on the mod bus, so ClientKeybinds itself stays on the game bus for key
     * input.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        ClientKeybinds.registerKeys(event);
    }
}
