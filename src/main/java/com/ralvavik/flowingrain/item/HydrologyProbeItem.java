/*
 * When the item is used, it looks up the hydrology data for the chunk the player stands in and
 * sends its climate, moisture and water table readings to that player in one chat message. Only a
 * server level performs the lookup and sends the message.
 */
package com.ralvavik.flowingrain.item;

import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Hydrology Probe - A tool that analyzes the water/climate data at the player's position.
 * Using it prints climate details (moisture, water table, climate) to chat.
 */
public class HydrologyProbeItem extends Item {
    public HydrologyProbeItem(Properties props) { super(props); }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The client side skips the lookup, so the message is sent once, by the server.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // Data is per chunk, so every position in the same 16x16 column reports the same
            // values.
            ChunkPos chunk = new ChunkPos(player.blockPosition());
            HydrologyData data = HydrologyHandler.get().getSeededData(serverLevel, chunk);
            
            player.sendSystemMessage(Component.literal("[Hydrology Probe] " + data.describeClimate() + " / " + data.describeMoisture() + "\n" +
                "Surface Moisture: " + fmt(data.surfaceMoisture) + "\n" +
                "Deep Moisture: " + fmt(data.deepMoisture) + "\n" +
                "Saturation: " + fmt(data.saturation) + "\n" +
                "Water Table Depth: " + fmt(data.waterTable) + "\n" +
                "Regional Baseline: " + fmt(data.baseMoisture) + " moisture / " + fmt(data.baseWaterTable) + " water table\n" +
                "Chunk: " + chunk.x + ", " + chunk.z));
        }
        // Success is returned on both sides, with the held stack unchanged, whether or not a
        // message was sent.
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
    
    /**
     * Rounds to one decimal, e.g. 42.37 becomes "42.4"; the default locale decides the decimal
     * separator.
     */
    private static String fmt(float v) { return String.format("%.1f", v); }
}
