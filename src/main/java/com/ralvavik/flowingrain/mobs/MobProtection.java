package com.ralvavik.flowingrain.mobs;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;

/**
 * Remembers mobs that players have interacted with, so climate-driven spawn changes leave them
 * alone.
 */
public class MobProtection {
    /**
     * Weak keys, so a remembered entity that leaves the game is not kept alive by this set.
     */
    private static final Set<Entity> INTERACTED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Adding twice is harmless. The entry lasts until clear() runs or the entity is no longer
     * referenced elsewhere.
     */
    public static void markInteracted(Entity entity) {
        INTERACTED.add(entity);
    }

    /**
     * Remembered or tamed mobs are protected.
     */
    public static boolean isProtected(Mob mob) {
        // Taming is checked live, so an untamed mob that was never marked is not protected.
        return INTERACTED.contains(mob) || (mob instanceof TamableAnimal tamable && tamable.isTame());
    }

    /**
     * Copies every slot, empty ones too, so the target ends with exactly the source's gear. copy()
     * keeps the two mobs from sharing one stack.
     */
    public static void copyEquipment(Mob from, Mob to) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            to.setItemSlot(slot, from.getItemBySlot(slot).copy());
        }
    }

    /**
     * Drops every mark, including those for mobs still alive.
     */
    public static void clear() {
        INTERACTED.clear();
    }
}
