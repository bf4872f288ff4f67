package com.ralvavik.flowingrain;

import com.ralvavik.flowingrain.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The mod's start: registers the config, the items, the /rr commands and the Weather2 overcast
 * check; every other listener is an @EventBusSubscriber.
 */
@Mod("flowingrain")
public class FlowingRain {
    /**
     * Config goes on the mod container and items on the mod bus; command registration goes on the
     * game bus, because RegisterCommandsEvent is posted there.
     */
    public FlowingRain(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModItems.ITEMS.register(modBus);
        // Runs at common setup, after all mods are constructed, not inside this constructor.
        modBus.addListener(FMLCommonSetupEvent.class, event -> WeatherCompat.startupAutoEnableOvercast());
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> RainCommands.register(event.getDispatcher()));
    }
}
