// Stand-in for Minecraft's Player: hands holding items and a chat log of system messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final ItemStack[] hands = { ItemStack.EMPTY, ItemStack.EMPTY };
    private final List<String> chat = new ArrayList<>();

    public Player(Level level) { super(EntityType.PLAYER, level); }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

    /**
     * Keeps only the text in a local log, where the game sends the message to the player's client.
     */
    public void sendSystemMessage(Component message) { chat.add(message.getString()); }

    /** Every chat line received so far. */
    public List<String> getChatLog() { return chat; }
}
