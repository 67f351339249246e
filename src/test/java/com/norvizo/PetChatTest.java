/*
 * Opens the pet chat from the pet screen, sends an empty line and then a real one, waits for the
 * asynchronous reply, and checks the per-slot store, the screen text and the saved JSON file. The
 * history size at the start is the base for every index, so earlier messages in the slot do not
 * matter. It then re-runs init and makes a trip to the account screen, and checks the message
 * count is unchanged, so history is not appended twice.
 */
package com.norvizo;

import com.norvizo.gui.PetChatScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** A sent line goes to /chat, the reply is shown and both are stored per slot; empty input is ignored. */
class PetChatTest {

    @Test
    void sentLineAndReplyAreShownAndStoredAndReopeningDoesNotDoubleThem() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        int slot = mod.getConfig().getKennelManager().getActiveSlotIndex();
        var store = mod.getChatStore();
        int before = store.getMessages(slot).size();

        TestGame.run("key O", "tick 1", "click Chat");
        assertInstanceOf(PetChatScreen.class, Minecraft.getInstance().screen);
        TestGame.run("key ENTER");
        assertEquals(before, store.getMessages(slot).size(), "empty input is ignored");
        TestGame.run("type Where are we?", "key ENTER");
        assertEquals("Where are we?", store.getMessages(slot).get(before).content());
        // The reply arrives later; the wait ends when the store holds both the sent line and the
        // reply, two more than before.
        assertTrue(TestGame.tickUntil(() -> store.getMessages(slot).size() == before + 2, 5000));
        var reply = store.getMessages(slot).get(before + 1);
        assertEquals("assistant", reply.role());
        assertTrue(reply.content().contains("Where are we?"), "the stand-in reply echoes the line");
        String shown = ScreenText.of();
        assertTrue(shown.contains((before + 2) + " messages"), shown);
        assertTrue(shown.contains("You said"), shown);
        // Messages are saved to one JSON file per kennel slot under the game's config folder.
        Path file = TestGame.gameDir().resolve("config/norvizo/chats/slot_" + slot + ".json");
        assertTrue(Files.readString(file).contains("Where are we?"));

        // Re-initialised (a resize, or back from the account screen): the history is shown once.
        var screen = Minecraft.getInstance().screen;
        screen.init(screen.width, screen.height);
        TestGame.run("click Tester", "click < Back");
        // Back returns to the same screen object, so init has run again on the existing instance.
        assertSame(screen, Minecraft.getInstance().screen);
        assertTrue(ScreenText.of().contains((before + 2) + " messages"));
        TestGame.run("key ESCAPE");
    }
}
