/*
 * Shows what the pet remembers about the player for the active kennel slot in a left column with
 * one Forget button per visible row, and keepsake hunt progress with a Sniff button in the right
 * column. reload re-reads the memories and rebuilds the Forget buttons for the rows currently in
 * view; it runs after any forget and any change of scroll, because the buttons are placed for
 * fixed row positions. renderRemembered draws from the same scroll and visibleRows, so its rows
 * line up with those buttons. The Sniff button's label and enabled state are refreshed every frame
 * inside renderKeepsakeHunt.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.compat.Screens;
import com.norvizo.garden.KeepsakeHunt;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.memory.PetMemoryStore;
import com.norvizo.state.PetStateManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * What the pet remembers about the player, plus the keepsake hunt progress.
 */
public class PetMemoryScreen extends PetScreen {

    /**
     * The left column takes three fifths of the width but never less than 220 pixels; a 300-wide
     * window gives 180, which is raised to 220.
     */
    private static final int LEFT_W_MIN = 220;
    private static final int ROW_H      = 24;
    private static final int LIST_TOP   = 58;

    /**
     * Read once in init; every forget and keepsake query uses this slot until the screen is
     * initialised again.
     */
    private int slot;
    private int leftW;
    // What the pet remembers about you
    private List<PetMemoryStore.Memory> memories = new ArrayList<>();
    /**
     * Kept so reload can remove the previous set of buttons before adding new ones.
     */
    private final List<Button> forgetButtons = new ArrayList<>();
    private int scroll = 0;

    private Button sniffButton;

    public PetMemoryScreen() { super(Component.literal("Memories")); }

    @Override
    protected void init() {
        super.init();
        slot = Norvizo.getInstance().getConfig().getKennelManager().getActiveSlotIndex();
        leftW = Math.max(LEFT_W_MIN, width * 3 / 5);

        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> Screens.open(new TamagotchiScreen()))
                .bounds(8, 5, 55, 18).build());
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        sniffButton = Button.builder(Component.literal("Sniff around"), b -> {
            // A null result means the sniff started and the screen closes; any other string is
            // shown to the player as a speech bubble.
            String why = KeepsakeHunt.startSniff();
            if (why == null) onClose();
            else PetInteractionHandler.showBubble(why);
        }).bounds(leftW + 12, height - 28, 90, 20).build();
        addRenderableWidget(sniffButton);

        addRenderableWidget(Button.builder(Component.literal("Forget all"), b -> {
            Norvizo.getInstance().getMemoryStore().forgetAll(slot);
            reload();
        }).bounds(8, height - 28, 70, 20).build());

        reload();
    }

    private void reload() {
        // Removing the old buttons first keeps them from piling up on top of each other on every
        // reload.
        for (Button b : forgetButtons) removeWidget(b);
        forgetButtons.clear();
        memories = Norvizo.getInstance().getMemoryStore().mostRecalled(slot);
        int visible = visibleRows();
        // The upper bound goes negative when there are fewer memories than rows, and the outer max
        // turns that into 0; for example 5 memories with 8 visible rows give min(scroll, -3) and
        // then 0.
        scroll = Math.max(0, Math.min(scroll, memories.size() - visible));
        for (int i = scroll; i < Math.min(memories.size(), scroll + visible); i++) {
            PetMemoryStore.Memory m = memories.get(i);
            int y = LIST_TOP + (i - scroll) * ROW_H;
            // The lambda captures this row's memory, so its button forgets that memory by id even
            // though the list is rebuilt afterwards.
            Button b = Button.builder(Component.literal("Forget"), btn -> {
                Norvizo.getInstance().getMemoryStore().forget(m.id, slot);
                reload();
            }).bounds(leftW - 58, y + 2, 50, 18).build();
            forgetButtons.add(b);
            addRenderableWidget(b);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Rows fit between LIST_TOP and a 40-pixel footer, at least one; a height of 300 gives (300 -
     * 58 - 40) / 24 = 8.
     */
    private int visibleRows() { return Math.max(1, (height - LIST_TOP - 40) / ROW_H); }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (mx < leftW) {
            int before = scroll;
            // Only the sign of the wheel delta is used, so each event scrolls exactly one row, and
            // only while the pointer is over the left column; buttons are rebuilt only when the
            // offset really changes.
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(sy), memories.size() - visibleRows()));
            if (scroll != before) reload();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void renderScreen(DrawContext ctx, int mouseX, int mouseY, float partialTick) {
        ctx.fill(0, 0, width, height, 0xE0101010);
        ctx.fill(0, 0, width, 28, 0xFF1A1A1A);
        PetStateManager sm = Norvizo.getInstance().getStateManager();
        String pet = sm.getPetName();
        ctx.centeredText(font, Component.literal("What " + pet + " remembers"), width / 2, 9, 0xFFFFFFFF);

        renderRemembered(ctx, mouseX, mouseY, pet);
        renderKeepsakeHunt(ctx);

        callSuper(ctx, mouseX, mouseY, partialTick);
        TopBarRenderer.render(ctx, font, width);
    }

    // ---- left: what the pet remembers about you --------------------------
    private void renderRemembered(DrawContext ctx, int mouseX, int mouseY, String pet) {
        ctx.text(font, Component.literal("About you"), 10, 36, 0xFF888888);
        ctx.text(font, Component.literal(memories.size() + "/12"), leftW - 40, 36, 0xFF555555);
        ctx.fill(8, 48, leftW - 8, 49, 0xFF2A2A2A);

        if (memories.isEmpty()) {
            int y = 68;
            // The empty-state hint is wrapped to the column width and drawn 11 pixels per line.
            for (FormattedCharSequence line : font.split(Component.literal(pet + " hasn't learned anything about you yet. Tell it what you like, what you're scared of, or what you did today, in chat (G) or the Chat screen."), leftW - 30)) {
                ctx.text(font, line, 14, y, 0xFF777777);
                y += 11;
            }
            return;
        }

        int visible = visibleRows();
        for (int i = scroll; i < Math.min(memories.size(), scroll + visible); i++) {
            PetMemoryStore.Memory m = memories.get(i);
            int y = LIST_TOP + (i - scroll) * ROW_H;
            // The hover area stops at leftW - 62, before the Forget button that starts at leftW -
            // 58.
            boolean hover = mouseX >= 8 && mouseX < leftW - 62 && mouseY >= y && mouseY < y + ROW_H - 2;
            ctx.fill(8, y, leftW - 8, y + ROW_H - 2, hover ? 0xFF202030 : 0xFF161616);

            // These switch expressions have no default branch, so each must list every kind the
            // enum defines.
            String kind = switch (m.kind()) {
                case FAVOURITE -> "♥";
                case FACT -> "•";
                case SHARED -> "★";
                case FEELING -> "☺";
            };
            int kindColor = switch (m.kind()) {
                case FAVOURITE -> 0xFFFF7A9A;
                case FACT -> 0xFF88CCFF;
                case SHARED -> 0xFFFFDD44;
                case FEELING -> 0xFFB388FF;
            };
            ctx.text(font, Component.literal(kind), 13, y + 4, kindColor);

            String note = capitalize(PetMemoryStore.toSecondPerson(m.note));
            // Notes wider than the space left of the Forget button are cut 8 pixels short and
            // given "..." so the text stays inside the row.
            int maxW = leftW - 62 - 30;
            if (font.width(note) > maxW) note = font.plainSubstrByWidth(note, maxW - 8) + "...";
            ctx.text(font, Component.literal(note), 26, y + 3, 0xFFFFFFFF);

            String meta = (m.timesRecalled > 0 ? "recalled " + m.timesRecalled + "x, " : "") + ago(m.learnedAt);
            ctx.text(font, Component.literal(meta), 26, y + 13, 0xFF666666);
        }
        if (memories.size() > visible)
            ctx.centeredText(font, Component.literal("scroll for more"), leftW / 2, height - 40, 0xFF555555);
    }

    // ---- right: keepsake hunt + Heart Tree readiness ---------------------
    private void renderKeepsakeHunt(DrawContext ctx) {
        int rx = leftW + 12;
        ctx.fill(leftW, 28, leftW + 1, height, 0xFF2A2A2A);
        ctx.text(font, Component.literal("Things we found"), rx, 36, 0xFF888888);
        ctx.fill(rx - 2, 48, width - 8, 49, 0xFF2A2A2A);

        List<String> found = KeepsakeHunt.found(slot);
        boolean awake = KeepsakeHunt.isHeartTreeAwake(slot);
        int y = 58;
        // Keepsakes not yet found show a hollow mark and "? ? ?" in place of their name.
        for (KeepsakeHunt.Thing t : KeepsakeHunt.KEEPSAKES) {
            boolean has = found.contains(t.id());
            ctx.text(font, Component.literal(has ? "✔" : "○"), rx, y,
                    has ? 0xFF88FF88 : 0xFF444444);
            ctx.text(font, Component.literal(has ? capitalize(t.name()) : "? ? ?"), rx + 12, y,
                    has ? 0xFFFFFFFF : 0xFF555555);
            y += 12;
        }

        y += 6;
        ctx.text(font, Component.literal("Keepsakes: " + found.size() + "/" + KeepsakeHunt.KEEPSAKES.size()),
                rx, y, 0xFFFFDD44);
        y += 12;
        ctx.text(font, Component.literal("Odds and ends: " + KeepsakeHunt.ordinaryFinds(slot)), rx, y, 0xFF888888);
        y += 16;

        String tree = awake ? "The old Heart Tree is awake."
                : "Find every keepsake to wake the old Heart Tree.";
        for (FormattedCharSequence line : font.split(Component.literal(tree), width - rx - 10)) {
            ctx.text(font, line, rx, y, awake ? 0xFF7CFC9A : 0xFF777777);
            y += 11;
        }

        // A busy hunt takes priority over the cooldown. A cooldown of 125 seconds shows "Sniff
        // (2:05)", with seconds padded to two digits.
        int cd = KeepsakeHunt.sniffCooldownRemainingSeconds();
        if (KeepsakeHunt.isBusy()) {
            sniffButton.setMessage(Component.literal("Sniffing..."));
            sniffButton.active = false;
        } else if (cd > 0) {
            sniffButton.setMessage(Component.literal("Sniff (" + cd / 60 + ":"
                    + String.format("%02d", cd % 60) + ")"));
            sniffButton.active = false;
        } else {
            sniffButton.setMessage(Component.literal("Sniff around"));
            sniffButton.active = true;
        }
    }

    /**
     * Whole minutes elapsed, with a future timestamp clamped to zero; 90 minutes gives "1h ago"
     * and 1500 minutes gives "1d ago".
     */
    private static String ago(long at) {
        long mins = Math.max(0, (System.currentTimeMillis() - at) / 60000L);
        if (mins < 1) return "just now";
        if (mins < 60) return mins + "m ago";
        long hours = mins / 60;
        if (hours < 24) return hours + "h ago";
        long days = hours / 24;
        return days + "d ago";
    }

    /**
     * Null and empty strings are returned unchanged, so a missing name or note cannot throw here.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
