package com.norvizo;

import com.norvizo.gui.QuickChatHud;
import com.norvizo.interaction.PetInteractionHandler;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.*;

/**
 * K opens the quick chat bar, typed text is sent to the pet at /chat and the reply shows as a
 * bubble. Keys and characters reach the bar through the keyboard mixin, which the plain test host
 * does not apply, so they are handed to the bar here as that mixin hands them.
 */
class QuickChatTest {

    @Test
    void kThenTypingAndEnterSendsTheMessageAndTheReplyShowsAsABubble() throws Exception {
        ActivePet.ensure();
        QuickChatHud.close();
        TestGame.run("key K", "tick 1");
        assertTrue(QuickChatHud.isVisible());
        assertTrue(PetHudTest.hud().contains("Type a message..."));
        Thread.sleep(150); // the bar ignores the characters of the key that opened it

        // Enter with nothing typed sends nothing.
        PetInteractionHandler.showBubble(null);
        assertTrue(QuickChatHud.handleKey(GLFW.GLFW_KEY_ENTER));
        assertFalse(PetHudTest.hud().contains("is thinking"));

        for (char c : "hello".toCharArray()) assertTrue(QuickChatHud.handleChar(c));
        assertTrue(PetHudTest.hud().contains("hello"));
        QuickChatHud.handleKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(PetHudTest.hud().contains("is thinking"));
        // The backend replacement builds its reply from the message.
        assertTrue(TestGame.tickUntil(() -> String.valueOf(PetInteractionHandler.getCurrentBubble()).contains("hello"), 10000));
        assertTrue(PetHudTest.hud().contains(Norvizo.getInstance().getStateManager().getPetName() + ": "));

        assertTrue(QuickChatHud.handleKey(GLFW.GLFW_KEY_ESCAPE));
        assertFalse(QuickChatHud.isVisible());
        assertFalse(QuickChatHud.handleChar('x'));
    }
}
