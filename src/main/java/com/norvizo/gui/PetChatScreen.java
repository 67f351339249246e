/*
 * Shows a chat with the active pet. init loads the stored history for the active kennel slot into
 * an in-memory list. sendMessage appends the user's text to the store and the list, then adds the
 * pet's reply. renderScreen draws that list as date-grouped bubbles beside a status sidebar. The
 * reply comes asynchronously from the backend client when it is authenticated, and otherwise from
 * a local tap response. calculateTotalHeight must mirror renderScreen's layout arithmetic, because
 * scrolling is clamped against it.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.data.PlayerContextCapture;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.interaction.PetResponses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Chat screen for the active pet. Uses the backend when authenticated, otherwise a local response.
 */
public class PetChatScreen extends PetScreen {

    /**
     * Sidebar width in pixels; the input box, the message column and the bottom bar all start from
     * this x.
     */
    private static final int SIDEBAR_WIDTH = 100;

    private EditBox chatInput;
    /**
     * In-memory copy used for drawing and height measurement; the chat store holds the persisted
     * history.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Pixel distance the message content is shifted upward; 0 shows the first message at the top.
     */
    private int scrollOffset = 0;
    /**
     * Set when a message is sent and cleared when a reply is added; it drives the "is typing"
     * line.
     */
    private boolean waitingForResponse = false;
    /**
     * Store key for every read and write on this screen, captured once in init.
     */
    private int activeSlotIndex = -1;

    /**
     * fromPet is true for "assistant" entries; user messages sent from this screen carry a null
     * petName.
     */
    record ChatMessage(String text, boolean fromPet, String petName, long timestamp) {}

    public PetChatScreen() {
        super(Component.literal("Pet Chat"));
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        var km = Norvizo.getInstance().getConfig().getKennelManager();
        activeSlotIndex = km.getActiveSlotIndex();

        // Load locally stored messages
        var store = Norvizo.getInstance().getChatStore();
        String petName = Norvizo.getInstance().getStateManager().getPetName();
        // Cleared first because init can run again on the same screen, for example after a resize;
        // otherwise the history would be appended twice.
        messages.clear();
        // Only the role "assistant" is shown as a pet bubble; any other role is drawn as a user
        // bubble. Every entry gets the current pet name.
        for (var entry : store.getMessages(activeSlotIndex)) {
            messages.add(new ChatMessage(
                    entry.content(),
                    entry.role().equals("assistant"),
                    petName,
                    entry.timestamp()
            ));
        }

        // Input sits 28 px above the bottom with 10 px margins in the message column; for width
        // 400 it starts at x 110 and is 280 px wide.
        int inputY = height - 28;
        int inputW = width - SIDEBAR_WIDTH - 20;
        chatInput = new EditBox(font, SIDEBAR_WIDTH + 10, inputY, inputW, 18, Component.literal("Type a message..."));
        chatInput.setMaxLength(300);
        chatInput.setFocused(true);
        addRenderableWidget(chatInput);

        addRenderableWidget(Button.builder(Component.literal("< Back"),
                btn -> Minecraft.getInstance().setScreen(new PetWardrobeScreen()))
                .bounds(6, 5, 55, 18).build());

        // Needs width, height and the loaded messages, so it must come after both.
        scrollToBottom();
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Enter is consumed even when the trimmed text is blank, so it never reaches the default
        // key handling while the box is focused.
        if (chatInput.isFocused() && input.key() == GLFW.GLFW_KEY_ENTER) {
            String text = chatInput.getValue().trim();
            if (!text.isEmpty()) {
                sendMessage(text);
                chatInput.setValue("");
            }
            return true;
        }
        return super.keyPressed(input);
    }

    private void sendMessage(String text) {
        // Shared by the user message and, on the offline path, by the reply, so both get the same
        // timestamp.
        long now = System.currentTimeMillis();
        // The user line is persisted before any reply is requested.
        Norvizo.getInstance().getChatStore().addMessage(activeSlotIndex, "user", text);
        messages.add(new ChatMessage(text, false, null, now));
        scrollToBottom();

        var state = Norvizo.getInstance().getStateManager();
        String petName = state.getPetName();
        // Falls back to "cat" when the state has no pet type.
        String petType = state.getPetType() != null ? state.getPetType().getId() : "cat";
        String mood = state.getMoodDisplay();

        String contextSnapshot = PlayerContextCapture.captureSnapshot();
        waitingForResponse = true;
        // Use the server when authenticated; otherwise fall back to a local response.
        var client = Norvizo.getInstance().getBackendClient();
        if (client.isAuthenticated()) {
            // Include context snapshot in the message for server-side processing.
            String enrichedMessage = text;
            // The context is appended only to the text sent to the server; the stored and
            // displayed text stays as typed, for example "hi" becomes "hi\n[Context: S]" for
            // snapshot S.
            if (!contextSnapshot.isEmpty()) {
                enrichedMessage = text + "\n[Context: " + contextSnapshot + "]";
            }
            // The future may complete off the render thread. Minecraft.execute moves the flag
            // reset and the list append onto the client thread, where renderScreen reads them.
            // petName is the value captured at send time.
            client.sendChatMessage(enrichedMessage, petName, petType, mood)
                    .thenAccept(response -> Minecraft.getInstance().execute(() -> {
                        waitingForResponse = false;
                        Norvizo.getInstance().getChatStore()
                                .addMessage(activeSlotIndex, "assistant", response);
                        messages.add(new ChatMessage(response, true, petName, System.currentTimeMillis()));
                        PetInteractionHandler.showBubble(response);
                        scrollToBottom();
                    }));
        } else {
            // No server connection — show a local tap response
            waitingForResponse = false;
            String response = PetResponses.getTapResponse(state);
            Norvizo.getInstance().getChatStore()
                    .addMessage(activeSlotIndex, "assistant", response);
            messages.add(new ChatMessage(response, true, petName, now));
            PetInteractionHandler.showBubble(response);
            scrollToBottom();
        }
    }

    /**
     * Predicts renderScreen's content height. A date header adds 16 px. Each message adds its
     * bubble (lines × 11 + 8) plus 16 px for the time row and gap. With width 400 the wrap width
     * is 238, so a 3-line message adds 41 + 16 = 57 px. Before a font exists, it estimates 40 px
     * per message.
     */
    private int calculateTotalHeight() {
        if (font == null) return messages.size() * 40;
        int msgW = width - SIDEBAR_WIDTH - 20;
        int maxBubbleW = msgW - 30;
        int lineH = 11;
        int total = 0;
        String lastDate = "";
        // Headers are inserted whenever the month-and-day string differs from the previous
        // message's.
        var dateFmt = new SimpleDateFormat("MMM d");
        for (ChatMessage msg : messages) {
            String dateStr = dateFmt.format(new Date(msg.timestamp));
            if (!dateStr.equals(lastDate)) {
                lastDate = dateStr;
                total += 16;
            }
            var lines = font.split(Component.literal(msg.text), maxBubbleW - 12);
            int bubbleH = lines.size() * lineH + 8;
            total += bubbleH + 16;
        }
        return total;
    }

    private void scrollToBottom() {
        // Aligns the content's end with the bottom of an area approximated as height − 70; for
        // height 240 and content 300 the offset is 130. Content that fits gives 0.
        int msgAreaH = height - 70;
        int totalH = calculateTotalHeight();
        scrollOffset = Math.max(0, totalH - msgAreaH);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // One wheel notch moves 30 px; scrolling up (positive dy) lowers the offset.
        scrollOffset -= (int)(dy * 30);
        int msgAreaH = height - 70;
        int totalH = calculateTotalHeight();
        // The outer max runs last, so when content is shorter than the area (negative upper bound)
        // the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(totalH - msgAreaH, scrollOffset));
        return true;
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float pt) {
        // Dark backdrop, then a 28 px top bar behind the title.
        g.fill(0, 0, width, height, 0xE0101010);
        g.fill(0, 0, width, 28, 0xFF1A1A1A);

        var state = Norvizo.getInstance().getStateManager();
        String petName = state.getPetName();
        g.centeredText(font, Component.literal("Chat with " + petName), width / 2, 9, 0xFFFFFFFF);

        // Sidebar
        g.fill(0, 28, SIDEBAR_WIDTH, height, 0xFF151515);
        // One-pixel divider between sidebar and message column.
        g.fill(SIDEBAR_WIDTH, 28, SIDEBAR_WIDTH + 1, height, 0xFF2A2A2A);

        String mood = state.getMoodDisplay();
        String moodIcon = state.getMoodIcon();
        g.centeredText(font, Component.literal(petName), SIDEBAR_WIDTH / 2, 38, 0xFFFFFFFF);
        g.centeredText(font, Component.literal(moodIcon + " " + mood), SIDEBAR_WIDTH / 2, 52, state.getMoodColor());

        boolean online = Norvizo.getInstance().getBackendClient().isAuthenticated();
        g.centeredText(font, Component.literal(online ? "AI Chat" : "Offline"), SIDEBAR_WIDTH / 2, 70, online ? 0xFF44AAFF : 0xFF888888);
        g.centeredText(font, Component.literal(messages.size() + " messages"), SIDEBAR_WIDTH / 2, 86, 0xFF555555);

        // Messages
        int msgX = SIDEBAR_WIDTH + 10;
        int msgW = width - SIDEBAR_WIDTH - 20;
        int msgTop = 32;
        // The message area spans y 32 to height − 35; the scissor clips bubbles that are partly
        // scrolled out.
        int msgBot = height - 35;
        g.enableScissor(msgX, msgTop, msgX + msgW, msgBot);

        // Messages are laid out from the content top, shifted by the scroll offset.
        int y = msgTop - scrollOffset;
        String lastDate = "";
        var timeFmt = new SimpleDateFormat("h:mm a");
        var dateFmt = new SimpleDateFormat("MMM d");
        int maxBubbleW = msgW - 30;
        int lineH = 11;

        for (ChatMessage msg : messages) {
            String dateStr = dateFmt.format(new Date(msg.timestamp));
            if (!dateStr.equals(lastDate)) {
                lastDate = dateStr;
                // The header is drawn only near the visible area, but y advances regardless so the
                // layout keeps matching calculateTotalHeight.
                if (y >= msgTop - 20 && y < msgBot) {
                    g.centeredText(font, Component.literal("— " + dateStr + " —"),
                            msgX + msgW / 2, y + 2, 0xFF555555);
                }
                y += 16;
            }

            // Wrapping 12 px narrower than the bubble leaves the 6 px padding used when text is
            // drawn at bx + 6.
            var lines = font.split(Component.literal(msg.text), maxBubbleW - 12);
            int bubbleH = lines.size() * lineH + 8;
            // Bubbles always take the full maximum width, whatever the text length.
            int bubbleW = maxBubbleW;
            String timeStr = timeFmt.format(new Date(msg.timestamp));

            // Off-screen messages are skipped for drawing only; the y step below still runs.
            if (y >= msgTop - bubbleH - 15 && y < msgBot + bubbleH) {
                if (msg.fromPet) {
                    g.text(font, Component.literal(timeStr), msgX, y + 1, 0xFF555555);
                    int bx = msgX;
                    // The bubble starts 11 px down, under the time row; the 16 px step then leaves
                    // a 5 px gap after it.
                    int by = y + 11;
                    g.fill(bx, by, bx + bubbleW, by + bubbleH, 0xFF2A2A2A);
                    g.outline(bx, by, bubbleW, bubbleH, 0xFF3A3A3A);
                    for (int li = 0; li < lines.size(); li++) {
                        g.text(font, lines.get(li), bx + 6, by + 4 + li * lineH, 0xFFDDDDDD);
                    }
                } else {
                    // The user's time is right-aligned by measuring its width, mirroring the
                    // right-aligned bubble.
                    g.text(font, Component.literal(timeStr), msgX + msgW - font.width(timeStr), y + 1, 0xFF555555);
                    int bx = msgX + msgW - bubbleW;
                    int by = y + 11;
                    g.fill(bx, by, bx + bubbleW, by + bubbleH, 0xFF2244AA);
                    for (int li = 0; li < lines.size(); li++) {
                        g.text(font, lines.get(li), bx + 6, by + 4 + li * lineH, 0xFFFFFFFF);
                    }
                }
            }
            // This step must stay equal to the per-message amount in calculateTotalHeight, or
            // scrolling will clamp wrongly.
            y += bubbleH + 16;
        }

        // Drawn just below the last message, and only when that spot is inside the area.
        if (waitingForResponse && y >= msgTop && y < msgBot) {
            // Cycles 1 to 3 dots, changing every 400 ms; at 1000 ms, 1000/400 = 2, 2 % 3 = 2,
            // giving 3 dots.
            String dots = ".".repeat(1 + (int)((System.currentTimeMillis() / 400) % 3));
            g.text(font, Component.literal(petName + " is typing" + dots), msgX + 4, y + 4, 0xFF888888);
        }

        // The scissor is disabled first so the bottom bar can paint under the input box. It is
        // drawn before callSuper so the widgets appear on top.
        g.disableScissor();
        g.fill(SIDEBAR_WIDTH, height - 35, width, height, 0xFF1A1A1A);

        callSuper(g, mouseX, mouseY, pt);

        // Drawn last so the top bar overlays everything else.
        TopBarRenderer.render(g, font, width);
    }
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the chat is open.
        return false;
    }
}
