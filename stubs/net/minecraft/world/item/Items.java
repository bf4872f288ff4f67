// Stand-in for Minecraft's Items: the vanilla items this mod names, registered in the item registry.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    private static final Map<Item, String> NAMES = new IdentityHashMap<>();

    public static final Item AIR = add("air");
    public static final Item COD = add("cod");
    public static final Item SALMON = add("salmon");
    public static final Item TROPICAL_FISH = add("tropical_fish");
    public static final Item PUFFERFISH = add("pufferfish");
    public static final Item TRIDENT = add("trident");
    public static final Item ELYTRA = add("elytra");
    public static final Item NAME_TAG = add("name_tag");
    public static final Item IRON_HELMET = add("iron_helmet");

    /**
     * Every item gets default properties here; in the game some differ, such as the trident's
     * durability.
     */
    private static Item add(String name) {
        Item item = new Item(new Item.Properties());
        NAMES.put(item, "minecraft:" + name);
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
        return item;
    }

    static String nameOf(Item item) { return NAMES.getOrDefault(item, item.getClass().getSimpleName()); }
}
