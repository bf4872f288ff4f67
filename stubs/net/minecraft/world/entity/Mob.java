// Stand-in for Minecraft's Mob: a living entity with a spawn reason and equipment slots.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Mob extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private MobSpawnType spawnType;

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public MobSpawnType getSpawnType() { return spawnType; }

    public void setSpawnType(MobSpawnType spawnType) { this.spawnType = spawnType; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    /**
     * Only stores the stack; the game's Mob also runs equip handling.
     */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
}
