// Stand-in for Minecraft's Registry: ids mapped to entries.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public void register(ResourceLocation id, T value) {
        // A repeated id overwrites here; the game throws.
        entries.put(id, value);
    }

    public T get(ResourceLocation id) { return entries.get(id); }
}
