// Stand-in game part: the client's key presses and frames.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientInput {
    /** Mappings bound to the key are clicked, an open screen gets it, InputEvent.Key is posted, F5 cycles the camera with no screen open. */
    public static void pressKey(Minecraft mc, int key) {
        for (KeyMapping mapping : mc.options.keyMappings) {
            if (mapping.getKey() == key) mapping.click();
        }
        boolean screenOpen = mc.screen != null;
        if (screenOpen) mc.screen.keyPressed(key, 0, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 1));
        if (key == 294 && !screenOpen) mc.options.setCameraType(mc.options.getCameraType().cycle());
    }

    /** The open screen renders, then RenderGuiEvent.Post; returns what was drawn. */
    public static List<String> frame(Minecraft mc) {
        List<String> drawn = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics(drawn);
        if (mc.screen != null) mc.screen.render(graphics, 0, 0, 0f);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return drawn;
    }
}
