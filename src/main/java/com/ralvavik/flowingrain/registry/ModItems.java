/*
 * Registers the hydrology book and hydrology probe items through one deferred register in the
 * "flowingrain" namespace; each item is built lazily by its supplier and stacks only to one.
 */
package com.ralvavik.flowingrain.registry;

import com.ralvavik.flowingrain.item.HydrologyBookItem;
import com.ralvavik.flowingrain.item.HydrologyProbeItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * The holders below resolve only after ITEMS has been registered on the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "flowingrain");

    public static final DeferredHolder<Item, Item> HYDROLOGY_BOOK =
            ITEMS.register("hydrology_book", () -> new HydrologyBookItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> HYDROLOGY_PROBE =
            ITEMS.register("hydrology_probe", () -> new HydrologyProbeItem(new Item.Properties().stacksTo(1)));
}
