package com.ralvavik.flowingrain.item;

import com.ralvavik.flowingrain.client.HydrologyBookScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Hydrology Book - opens the Hydrology Guide screen when used.
 */
public class HydrologyBookItem extends Item {
    public HydrologyBookItem(Properties props) { super(props); }

    /**
     * Returns the same stack unchanged, so using the book never uses it up.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the screen; the server just reports success.
        if (level.isClientSide) {
            ClientAccess.openBook();
        }
        // SUCCESS on both sides; the client side has already opened the screen by this point.
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    /**
     * Kept in its own class so that the screen classes load only when the client calls it, never on
     * a dedicated server.
     */
    private static class ClientAccess {
        static void openBook() {
            Minecraft.getInstance().setScreen(new HydrologyBookScreen());
        }
    }
}
