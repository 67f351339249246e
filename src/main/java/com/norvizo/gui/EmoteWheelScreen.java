/*
 * Shows up to eight emotes as boxes placed in a ring around the screen centre, taken from the
 * active kennel slot's emote shortcuts, or else from the free emotes in the registry. The list is
 * built once in the constructor. renderScreen works out selectedIndex from the pointer angle and
 * distance every frame, and mouseClicked plays the emote at that index. Any click closes the
 * screen, whether or not an emote is played.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.emotes.EmotePlayer;
import com.norvizo.emotes.EmoteRegistry;
import com.norvizo.emotes.PetEmote;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EmoteWheelScreen extends PetScreen {

    private static final int MAX_WHEEL_SLOTS = 8;

    private final List<PetEmote> emotes;
    /**
     * -1 means no segment is under the pointer; only renderScreen assigns it, so clicks use the
     * value from the last frame.
     */
    private int selectedIndex = -1;

    public EmoteWheelScreen() {
        super(Component.literal("Emote Wheel"));
        // Built once, so the wheel keeps the same emotes for as long as the screen is open.
        this.emotes = loadWheelEmotes();
    }

    /**
     * Loads the pie-slice list from the active kennel slot's emote shortcuts.
     * Falls back to free emotes (up to {@link #MAX_WHEEL_SLOTS}) when none resolve.
     */
    private static List<PetEmote> loadWheelEmotes() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();
        KennelSlot active = kennel.getActiveSlot();

        // Shortcut ids that do not resolve are skipped; the fallback is used only when none of
        // them resolve.
        if (active != null && active.getEmoteShortcuts() != null && !active.getEmoteShortcuts().isEmpty()) {
            List<PetEmote> resolved = new ArrayList<>();
            for (String id : active.getEmoteShortcuts()) {
                PetEmote emote = EmoteRegistry.getById(id);
                if (emote != null) resolved.add(emote);
                // The check runs after the add, so the list holds at most eight emotes.
                if (resolved.size() >= MAX_WHEEL_SLOTS) break;
            }
            if (!resolved.isEmpty()) return resolved;
        }

        // Fallback: first MAX_WHEEL_SLOTS free emotes
        EmoteRegistry.init();
        List<PetEmote> fallback = new ArrayList<>();
        for (PetEmote e : EmoteRegistry.getAll()) {
            if (e.isFree()) fallback.add(e);
            if (fallback.size() >= MAX_WHEEL_SLOTS) break;
        }
        return fallback;
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Dim background
        g.fill(0, 0, width, height, 0x60000000);

        int cx = width / 2;
        int cy = height / 2;
        int radius = 80;
        // With no emotes, the wheel shows only a message and no segments.
        int count = Math.min(emotes.size(), MAX_WHEEL_SLOTS);

        if (count == 0) {
            g.centeredText(font, Component.literal("No emotes available"), cx, cy, 0xFF888888);
            return;
        }

        // Calculate hover
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Adding a quarter turn makes 0 point straight up, with the angle growing clockwise
        // because screen Y points down; the pointer directly right of centre gives pi/2.
        double angle = Math.atan2(dy, dx) + Math.PI / 2;
        if (angle < 0) angle += 2 * Math.PI;

        selectedIndex = -1;
        // Hovering counts only in a band between 25px and 120px from the centre.
        if (dist > 25 && dist < radius + 40) {
            // Rounds to the nearest segment; with 4 emotes and the pointer to the right, 0.25*4 +
            // 0.5 = 1.5 gives segment 1, and the modulo wraps angles near a full turn back to 0.
            selectedIndex = (int) ((angle / (2 * Math.PI)) * count + 0.5) % count;
        }

        for (int i = 0; i < count; i++) {
            // Segment 0 is placed straight up and later ones follow clockwise, matching the hover
            // calculation.
            double segAngle = (2 * Math.PI / count) * i - Math.PI / 2;
            int sx = cx + (int) (Math.cos(segAngle) * radius);
            int sy = cy + (int) (Math.sin(segAngle) * radius);

            boolean hovered = (i == selectedIndex);
            int bgSize = hovered ? 28 : 22;

            int bgColor = hovered ? 0xDD333355 : 0xAA222222;
            g.fill(sx - bgSize, sy - bgSize, sx + bgSize, sy + bgSize, bgColor);
            g.outline(sx - bgSize, sy - bgSize, bgSize * 2, bgSize * 2,
                    hovered ? 0xFF6666FF : 0xFF444444);

            PetEmote emote = emotes.get(i);
            // The first two characters act as the icon; names shorter than that are shown whole.
            String label = emote.displayName().substring(0, Math.min(2, emote.displayName().length()));
            g.centeredText(font, Component.literal(label), sx, sy - 5,
                    hovered ? 0xFFFFFFFF : 0xFFAAAAAA);

            if (hovered) {
                g.centeredText(font, Component.literal(emote.displayName()), sx, sy + 10, 0xFFFFFF44);
            }
        }

        // Center label
        g.fill(cx - 15, cy - 15, cx + 15, cy + 15, 0xCC111111);
        g.outline(cx - 15, cy - 15, 30, 30, 0xFF555555);
        g.centeredText(font, Component.literal("X"), cx, cy - 3, 0xFF888888);

        g.centeredText(font, Component.literal("Click to play emote"),
                cx, height - 20, 0xFF666666);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a left click on a valid segment plays an emote; any other click just closes the
        // wheel.
        if (event.button() == 0 && selectedIndex >= 0 && selectedIndex < emotes.size()) {
            PetEmote emote = emotes.get(selectedIndex);
            EmotePlayer.play(emote);
            Norvizo.LOGGER.info("Playing emote from wheel: {}", emote.displayName());
            // The wheel closes right after starting the emote.
            Minecraft.getInstance().setScreen(null);
            return true;
        }
        Minecraft.getInstance().setScreen(null);
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
