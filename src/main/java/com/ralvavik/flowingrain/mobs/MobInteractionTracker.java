package com.ralvavik.flowingrain.mobs;

import com.ralvavik.flowingrain.weather.WeatherCompat;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Tracks player interactions with entities to protect player-bonded mobs
 * from environmental systems like husk conversion.
 */
@EventBusSubscriber(modid = "flowingrain")
public class MobInteractionTracker {
    
    /**
     * Mark mobs as protected when players interact with them
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Any right-click interaction with an entity marks it as protected from climate spawn
        // changes.
        MobProtection.markInteracted(event.getTarget());
    }
    
    /**
     * Also handle EntityInteractSpecific for more detailed interactions
     */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        MobProtection.markInteracted(event.getTarget());
    }
    
    /**
     * Mark mobs when attacked by players
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Attacking counts as interaction too, so mobs a player has fought are not replaced.
        MobProtection.markInteracted(event.getTarget());
    }
    
    /**
     * Clean up protected entities on server stop
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Protection marks last only for one server session.
        MobProtection.clear();
    }
    
    /**
     * Clear per-session caches on server start to avoid cross-session leakage
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Clearing at start covers a world reopened in the same game session without carrying
        // stale weather data over.
        WeatherCompat.clearCache();
    }
}
