// Stand-in for NeoForge's PlayerInteractEvent: a player right-clicking an entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerInteractEvent extends Event {
    private final Entity target;

    /**
     * Player arguments are dropped here; NeoForge's event keeps the player.
     */
    protected PlayerInteractEvent(Player player, Entity target) { this.target = target; }

    public Entity getTarget() { return target; }

    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player, Entity target) { super(player, target); }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player, Entity target) { super(player, target); }
    }
}
