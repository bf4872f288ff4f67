// Stand-in for Minecraft's client: options, level, player, font, window, resources and the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final Window window = new Window();
    private final ResourceManager resourceManager = new ResourceManager();

    /** There is no client on a dedicated server, so asking for one there fails. */
    public static Minecraft getInstance() {
        if (instance == null) throw new IllegalStateException("No client: Minecraft is not available on a dedicated server");
        return instance;
    }

    /** Set by the runner when it starts a client; null on a dedicated server. */
    public static void setInstance(Minecraft minecraft) { instance = minecraft; }

    public Window getWindow() { return window; }

    public ResourceManager getResourceManager() { return resourceManager; }

    /**
     * Unlike the game, the old screen gets no removed() call before being replaced.
     */
    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
