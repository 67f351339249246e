/*
 * Keeps an in-game chat overlay in static state: an open flag, the typed text and a list of timed
 * bubbles, shared by the input handlers and render. The key and char handlers edit the text only
 * while the bar is open. Enter passes the text to sendMessage, which stores it in the active
 * kennel slot's chat history and then either asks the backend or picks a local reply, adding both
 * sides as bubbles. render runs every frame: it drops expired bubbles, stacks the newest ones
 * upward from the bottom even when the bar is closed, and draws the input bar only while open.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.data.PlayerContextCapture;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.interaction.PetResponses;
import com.norvizo.kennel.KennelManager;
import com.norvizo.network.BackendClient;
import com.norvizo.state.PetStateManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * Lightweight HUD-overlay chat system that works in-game (no Screen required).
 * Shows a text input bar at the bottom of the screen.
 * Messages appear as bubbles above the input bar and are sent to the backend,
 * or answered locally when not logged in.
 */
public class QuickChatHud {

    /**
     * While false, handleKey and handleChar return false so the caller can pass input on, but
     * render still draws any unexpired bubbles.
     */
    private static boolean visible = false;
    private static String inputText = "";
    /**
     * Wall-clock time of the last backspace that actually deleted a character; used to throttle
     * held-key repeats.
     */
    private static long lastBackspaceTime = 0;
    /**
     * Holds user and pet bubbles in arrival order. render walks it from the end so the newest
     * bubble sits lowest, and removes entries whose showUntil has passed. A backend reply is added
     * inside Minecraft.execute, so that change happens on the client thread rather than on the
     * thread that completes the HTTP future.
     */
    private static final List<ChatBubble> recentBubbles = new ArrayList<>();
    /**
     * Set just before a message goes out and cleared when a reply is applied. While it is true,
     * render shows the "is thinking" line above the bar.
     */
    private static boolean waitingForResponse = false;
    /**
     * Opening time in ms. toggle ignores a second toggle within 200 ms of this time, and
     * handleChar swallows characters within 100 ms of it.
     */
    private static long openedAt = 0;

    private static final int HUD_WIDTH = 300;
    private static final int INPUT_HEIGHT = 18;
    /**
     * Converted at 50 ms per tick wherever a bubble is created: 200 × 50L = 10,000 ms added to the
     * current wall-clock time.
     */
    private static final int BUBBLE_DISPLAY_TICKS = 200; // 10 seconds

    /**
     * showUntil is an absolute System.currentTimeMillis() deadline. fromPet chooses the background
     * colour in render.
     */
    public record ChatBubble(String text, boolean fromPet, long showUntil) {}

    public static boolean isVisible() {
        return visible;
    }

    public static void toggle() {
        // Ignore toggle shortly after opening (prevents a double-fire of the key)
        if (visible && System.currentTimeMillis() - openedAt < 200) return;
        // Example: if the bar opens at t=1000 and a second toggle arrives at t=1150, the guard
        // returns and the bar stays open. Closing by toggle keeps the typed text, but the next
        // open clears it.
        visible = !visible;
        if (visible) {
            inputText = "";
            openedAt = System.currentTimeMillis();
        }
    }

    public static void close() {
        // Unlike toggle, close has no 200 ms guard and empties the typed text at once.
        visible = false;
        inputText = "";
    }

    /** Called from keyboard handler when QuickChat is open */
    public static boolean handleKey(int keyCode) {
        // Returning false only when the bar is closed lets the caller route the key elsewhere.
        if (!visible) return false;

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            // Enter with empty text sends nothing but is still consumed, so it never reaches the
            // game.
            if (!inputText.isEmpty()) {
                sendMessage(inputText);
                inputText = "";
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!inputText.isEmpty()) {
                long now = System.currentTimeMillis();
                // A held backspace deletes at most one character per 80 ms. Repeats that arrive
                // sooner are consumed without deleting anything.
                if (now - lastBackspaceTime > 80) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                    lastBackspaceTime = now;
                }
            }
            return true;
        }

        return true; // Consume all keys while open
    }

    /** Called from char handler when QuickChat is open */
    public static boolean handleChar(char c) {
        if (!visible) return false;
        // Ignore chars right after opening (prevents the opening key from leaking in)
        if (System.currentTimeMillis() - openedAt < 100) return true;
        // Control characters below 32 are dropped, and the text is capped at 200 characters. Extra
        // characters are still consumed and then discarded.
        if (c >= 32 && inputText.length() < 200) {
            inputText += c;
        }
        return true;
    }

    /**
     * The caller clears inputText after this returns. The user bubble is added before any reply,
     * so it always appears below the pet's answer in the stack.
     */
    private static void sendMessage(String message) {
        long now = System.currentTimeMillis();
        recentBubbles.add(new ChatBubble(message, false, now + BUBBLE_DISPLAY_TICKS * 50L));

        PetStateManager state = Norvizo.getInstance().getStateManager();
        String petName = state.getPetName();
        // Falls back to "cat" when the state has no pet type.
        String petType = state.getPetType() != null ? state.getPetType().getId() : "cat";
        String mood = state.getMoodDisplay();

        // Store user message in chat history
        KennelManager km = Norvizo.getInstance().getConfig().getKennelManager();
        // The slot is read once, so the assistant reply is stored in the slot that was active when
        // the message was sent.
        int slot = km.getActiveSlotIndex();
        Norvizo.getInstance().getChatStore().addMessage(slot, "user", message);

        // Capture player context for the pet's awareness
        String playerContext = PlayerContextCapture.captureSnapshot();
        waitingForResponse = true;

        BackendClient client = Norvizo.getInstance().getBackendClient();
        if (client.isAuthenticated()) {
            // Context is added only to the backend request; the chat store keeps the plain
            // message. Example: "hi" with context "x" is sent as "hi\n[Context: x]".
            String messageWithContext = playerContext.isEmpty() ? message : message + "\n[Context: " + playerContext + "]";
            client.sendChatMessage(messageWithContext, petName, petType, mood)
                .thenAccept(reply -> {
                    // thenAccept runs on whichever thread completes the future, so the flag, store
                    // and bubble updates are posted to the client thread.
                    Minecraft.getInstance().execute(() -> {
                        waitingForResponse = false;
                        Norvizo.getInstance().getChatStore().addMessage(slot, "assistant", reply);
                        recentBubbles.add(new ChatBubble(reply, true, System.currentTimeMillis() + BUBBLE_DISPLAY_TICKS * 50L));
                        PetInteractionHandler.showBubble(reply);
                    });
                });
        } else {
            // The offline reply is chosen synchronously from the current pet state, so the
            // thinking flag set above is cleared before this method returns.
            waitingForResponse = false;
            String reply = PetResponses.getTapResponse(state);
            Norvizo.getInstance().getChatStore().addMessage(slot, "assistant", reply);
            recentBubbles.add(new ChatBubble(reply, true, now + BUBBLE_DISPLAY_TICKS * 50L));
            PetInteractionHandler.showBubble(reply);
        }
    }

    /** Render the bubble history and input bar */
    public static void render(DrawContext graphics) {
        long now = System.currentTimeMillis();
        // Expiry runs even while the bar is closed, so leftover bubbles disappear on schedule.
        recentBubbles.removeIf(b -> now > b.showUntil);

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // Render floating conversation bubbles (hold 10 seconds, fade in last 2)
        if (!recentBubbles.isEmpty()) {
            int bubblePad = 6;
            int maxBubbleW = HUD_WIDTH - bubblePad * 2;
            int lineH = font.lineHeight + 2;
            // Bubbles stack upward from 45 px above the bottom edge. The loop stops once yOff
            // drops to 20, so older bubbles that would not fit are skipped for this frame but stay
            // in the list until they expire.
            int yOff = screenH - 45; // above input bar

            for (int i = recentBubbles.size() - 1; i >= 0 && yOff > 20; i--) {
                ChatBubble b = recentBubbles.get(i);
                long remaining = b.showUntil - now;
                // Full opacity until the last 2000 ms, then a linear fade. Example: with 500 ms
                // remaining, alpha is 0.25, (int)(63.75) gives 63, and shifting left 24 puts it in
                // the alpha byte.
                float alpha = remaining < 2000 ? remaining / 2000.0f : 1.0f;
                int a = (int)(alpha * 255) << 24;

                // Text wraps to 288 px, which is 300 minus 6 px padding on each side. Bubble
                // height is the number of lines × (font line height + 2) + 6.
                List<FormattedCharSequence> lines = font.split(
                    Component.literal(b.text), maxBubbleW);
                int bubbleH = lines.size() * lineH + bubblePad;
                int bx = b.fromPet
                    ? (screenW - HUD_WIDTH) / 2
                    : (screenW + HUD_WIDTH) / 2 - HUD_WIDTH;

                int bgColor = b.fromPet ? 0x222222 : 0x2244AA;
                // The rectangle runs from yOff - bubbleH + lineH down to yOff + lineH, so it is
                // exactly bubbleH tall. The colour's own alpha byte is replaced by the fade alpha.
                graphics.fill(bx, yOff - bubbleH + lineH, bx + HUD_WIDTH, yOff - bubbleH + lineH + bubbleH, a | (bgColor & 0x00FFFFFF));

                int textColor = 0xFFFFFF | a;
                for (int li = 0; li < lines.size(); li++) {
                    graphics.text(font, lines.get(li), bx + bubblePad, yOff - bubbleH + lineH + bubblePad / 2 + li * lineH, textColor);
                }

                // The next, older bubble is placed above this one, with a 3 px gap.
                yOff -= bubbleH + 3;
            }
        }

        // The bubbles above are drawn whether or not the bar is open; everything below needs the
        // bar to be open.
        if (!visible) return;

        // Render input bar at bottom center
        int barX = (screenW - HUD_WIDTH) / 2;
        // The bar sits 28 px above the bottom edge and is INPUT_HEIGHT (18 px) tall, below the
        // bubble stack that starts at screenH - 45.
        int barY = screenH - 28;

        // Background
        graphics.fill(barX, barY, barX + HUD_WIDTH, barY + INPUT_HEIGHT, 0xEE111111);
        graphics.outline(barX, barY, HUD_WIDTH, INPUT_HEIGHT, 0xFF444444);

        // Input text or placeholder
        int textPadX = 6;
        String petName = Norvizo.getInstance().getStateManager().getPetName();
        String prefix = "Chat with " + petName + ": ";
        int prefixW = font.width(prefix);
        // Width left for the typed text after the padding and the "Chat with ..." prefix.
        int availW = HUD_WIDTH - textPadX * 2 - prefixW;

        // The cursor shows during the first 500 ms of each wall-clock second.
        String cursor = (System.currentTimeMillis() % 1000 < 500) ? "_" : "";
        if (inputText.isEmpty()) {
            String placeholder = prefix + "Type a message...";
            if (font.width(placeholder) > HUD_WIDTH - textPadX * 2) {
                // Cuts the placeholder 4 px short of the available width so the appended "..."
                // still fits.
                placeholder = font.plainSubstrByWidth(placeholder, HUD_WIDTH - textPadX * 2 - 4) + "...";
            }
            graphics.text(font, Component.literal(placeholder),
                barX + textPadX, barY + 5, 0xFF666666);
        } else {
            // Show prefix
            graphics.text(font, Component.literal(prefix),
                barX + textPadX, barY + 5, 0xFF888888);
            // Show input text (tail end if too long)
            String display = inputText + cursor;
            // Drops leading characters until the text fits, so the end of the input and the cursor
            // stay visible. It stops at one character even if that still overflows.
            while (font.width(display) > availW && display.length() > 1) {
                display = display.substring(1);
            }
            graphics.text(font, Component.literal(display),
                barX + textPadX + prefixW, barY + 5, 0xFFFFFFFF);
        }

        // "Thinking..." indicator
        if (waitingForResponse) {
            // Cycles through 1 to 3 dots, changing every 400 ms. Example: if t/400 mod 3 is 2,
            // three dots are shown.
            String dots = ".".repeat(1 + (int)((System.currentTimeMillis() / 400) % 3));
            graphics.text(font, Component.literal(petName + " is thinking" + dots),
                barX + textPadX, barY - 12, 0xFF888888);
        }
    }
}
