// Stand-in for NeoForge's AttackEntityEvent: a player attacking an entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class AttackEntityEvent extends Event implements ICancellableEvent {
    private final Entity target;

    /**
     * The player argument is dropped here; NeoForge's event keeps it.
     */
    public AttackEntityEvent(Player player, Entity target) { this.target = target; }

    public Entity getTarget() { return target; }
}
