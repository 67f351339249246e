/* Stand-in for the host class net.minecraft.client.KeyboardHandler: only what the mod calls, plus
 * the key and character entry points the stand-in host calls (the mod's keyboard mixin targets them). */
package net.minecraft.client;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { this.clipboard = text; }

    /** A key press (action 1), repeat (2) or release (0): to the open screen, else to the key mappings. */
    public void keyPress(long window, int action, KeyEvent event) {
        if (action == 0) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            mc.screen.keyPressed(event);
        } else if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (mc.level != null) mc.setScreen(new PauseScreen());
        } else {
            KeyMapping.click(event.key());
        }
    }

    /** A typed character, to the open screen. */
    public void charTyped(long window, CharacterEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.charTyped((char) event.codepoint(), event.modifiers());
    }
}
