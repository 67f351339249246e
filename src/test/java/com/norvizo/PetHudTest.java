/*
 * Checks what the HUD draws by posting a post-render GUI event and reading the collected text. The
 * test first forces the overlay visible, enabled and not minimized, so the title, mood and bubble
 * appear, then presses backslash twice to hide and show them again.
 */
package com.norvizo;

import com.norvizo.gui.PetHudOverlay;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.state.PetStateManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The HUD shows the pet's status and speech bubble each frame; backslash hides and shows it. */
class PetHudTest {

    /** The text the HUD draws in one frame, as the host's `hud` prints it. */
    static String hud() {
        // A fresh extractor per call keeps text from earlier frames out of the result.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        return String.join("\n", g.texts());
    }

    @Test
    void backslashHidesAndShowsTheStatusPanelAndBubble() throws Exception {
        ActivePet.ensure();
        // Each switch is flipped only when it is off, so the test starts from a shown overlay
        // whatever earlier tests left.
        if (!PetHudOverlay.isVisible()) PetHudOverlay.toggle();
        com.norvizo.config.NorvizoConfig config = Norvizo.getInstance().getConfig();
        if (!config.isHudEnabled()) config.setHudEnabled(true);
        if (config.isHudMinimized()) config.setHudMinimized(false);
        PetStateManager state = Norvizo.getInstance().getStateManager();
        // The status title is the pet name, " Lv." and the level, for example "Rusty Lv.3".
        String title = state.getPetName() + " Lv." + state.getLevel();

        PetInteractionHandler.showBubble("*wags* Hello there!");
        String shown = hud();
        assertTrue(shown.contains(title), shown);
        assertTrue(shown.contains(state.getMoodDisplay()), shown);
        assertTrue(shown.contains("*wags* Hello there!"), shown);

        TestGame.run("key \\", "tick 1");
        assertFalse(hud().contains(title));
        assertFalse(hud().contains("*wags* Hello there!"));
        TestGame.run("key \\", "tick 1");
        assertTrue(hud().contains(title));
    }
}
