// Stand-in for Minecraft's TamableAnimal: a mob a player can tame.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {
    private boolean tame;

    public TamableAnimal(EntityType<?> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }

    /**
     * Ignores applyTamingSideEffects, unlike the game, which applies taming effects when it is
     * true.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; }
}
