/*
 * Shows every PetAbility for the active kennel slot as a scrollable list of cards, and lets the
 * player toggle unlocked abilities or unlock level-eligible ones by clicking. renderScreen and
 * mouseClicked each work out the same row geometry (list start at y 50, 46 px per entry, width
 * capped at 320), so a change to one must be copied to the other or clicks will hit the wrong row.
 * They share scrollOffset: renderScreen recomputes maxScroll and clamps the offset each frame,
 * mouseScrolled moves it, and mouseClicked uses it to shift rows. A click that changes a slot
 * saves the kennel config and then calls saveAndSync. The treat cost is only displayed; no path
 * here spends treats.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.abilities.PetAbility;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Abilities screen where players can view, toggle, and unlock pet abilities.
 * Unlocked abilities can be turned on/off; locked ones unlock by click once the pet reaches the required level.
 */
public class AbilitiesScreen extends PetScreen {

    /**
     * Pixel distance the list is shifted upward; kept within 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Set only by renderScreen, so until the first frame it is 0 and scrolling is clamped to no
     * movement.
     */
    private int maxScroll = 0;

    public AbilitiesScreen() {
        super(Component.literal("Pet Abilities"));
    }

    @Override
    protected void init() {
        // Called first so the base screen sets itself up before the buttons are added.
        super.init();

        // Top-right account button
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        // Top-left back button
        addRenderableWidget(Button.builder(
                Component.literal("< Back"),
                btn -> Minecraft.getInstance().setScreen(new TamagotchiScreen())
        ).bounds(8, 5, 55, 18).build());
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Translucent backdrop over the whole screen, then an opaque 28 px strip behind the title
        // and the top buttons.
        g.fill(0, 0, width, height, 0xE0101010);
        g.fill(0, 0, width, 28, 0xFF1A1A1A);

        // Title
        String petName = Norvizo.getInstance().getStateManager().getPetName();
        g.centeredText(font, Component.literal(petName + "'s Abilities"),
                width / 2, 9, 0xFFFFFFFF);

        KennelManager kennel = Norvizo.getInstance().getConfig().getKennelManager();
        KennelSlot slot = kennel.getActiveSlot();
        // With no active pet, widgets are still drawn through callSuper, but the top bar is
        // skipped because of the early return.
        if (slot == null) {
            g.centeredText(font, Component.literal("No active pet"),
                    width / 2, height / 2, 0xFF888888);
            callSuper(g, mouseX, mouseY, partialTick);
            return;
        }

        int petLevel = slot.getLevel();
        g.centeredText(font, Component.literal("Level " + petLevel),
                width / 2, 32, 0xFFFFAA00);

        // Abilities list
        int listWidth = Math.min(320, width - 40);
        // Centers the list, e.g. width 400 gives listWidth 320 and listX 40, while width 300 gives
        // listWidth 260 and listX 20.
        int listX = (width - listWidth) / 2;
        int startY = 50;
        int entryHeight = 46;

        PetAbility[] abilities = PetAbility.values();
        int totalContentHeight = abilities.length * entryHeight;
        int visibleHeight = height - startY - 10;
        // Example: 8 abilities make 368 px of content, and height 240 leaves 180 px visible, so
        // maxScroll is 188.
        maxScroll = Math.max(0, totalContentHeight - visibleHeight);
        // Re-clamped every frame because a resize can shrink maxScroll below the stored offset.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));

        // Clips rows scrolled above the list top so they do not draw over the title area.
        g.enableScissor(0, startY - 5, width, height);

        int y = startY - scrollOffset;
        for (PetAbility ability : abilities) {
            boolean unlocked = slot.hasAbility(ability.getId());
            boolean active = slot.isAbilityActive(ability.getId());
            boolean canUnlock = petLevel >= ability.getUnlockLevel();
            // Hover is tested against the 40 px drawn card (entryHeight - 6), so the 6 px gap
            // between cards never highlights.
            boolean hovered = mouseX >= listX && mouseX <= listX + listWidth
                    && mouseY >= y && mouseY <= y + entryHeight - 6;

            int bgColor;
            if (unlocked) {
                bgColor = active ? 0xFF1A2A1A : 0xFF1A1A2A;
                if (hovered) bgColor = active ? 0xFF2A3A2A : 0xFF2A2A3A;
            } else {
                bgColor = 0xFF1A1A1A;
                if (hovered) bgColor = 0xFF252525;
            }
            g.fill(listX, y, listX + listWidth, y + entryHeight - 6, bgColor);

            // Border
            int borderColor = unlocked ? (active ? 0xFF44FF44 : 0xFF4444FF) : 0xFF333333;
            g.outline(listX, y, listWidth, entryHeight - 6, borderColor);

            // Ability name
            int nameColor = unlocked ? 0xFFFFFFFF : 0xFF888888;
            g.text(font, Component.literal(ability.getDisplayName()),
                    listX + 8, y + 5, nameColor);

            // Description (truncated)
            String desc = ability.getDescription();
            int maxDescWidth = listWidth - 100;
            if (font.width(desc) > maxDescWidth) {
                // Drops one character at a time until the text plus "..." fits, but never shortens
                // below 3 characters, so very narrow lists can still overflow.
                while (desc.length() > 3 && font.width(desc + "...") > maxDescWidth) {
                    desc = desc.substring(0, desc.length() - 1);
                }
                desc = desc + "...";
            }
            g.text(font, Component.literal(desc), listX + 8, y + 18, 0xFF666666);

            // Status / unlock info (right side)
            int rightX = listX + listWidth;
            // Each card is in one of three states: unlocked, locked but level-eligible, or locked
            // and below the required level.
            if (unlocked) {
                // Toggle state
                String toggleText = active ? "ON" : "OFF";
                int toggleColor = active ? 0xFF44FF44 : 0xFF888888;
                g.text(font, Component.literal("["+toggleText+"]"),
                        rightX - 30, y + 5, toggleColor);
                g.text(font, Component.literal("Click to toggle"),
                        rightX - 75, y + 18, 0xFF444444);
            } else if (canUnlock) {
                g.text(font, Component.literal("READY!"),
                        rightX - 42, y + 5, 0xFF44FF44);
                g.text(font, Component.literal("Click to unlock"),
                        rightX - 80, y + 18, 0xFF44AA44);
            } else {
                g.text(font, Component.literal("Lv."+ability.getUnlockLevel()),
                        rightX - 30, y + 5, 0xFF888888);
                g.text(font, Component.literal("or " + ability.getTreatsCost() + " Treats"),
                        rightX - 75, y + 18, 0xFFFFAA00);
            }

            // Progress bar for level-based unlock
            if (!unlocked) {
                int barX = listX + 8;
                int barY = y + 32;
                int barWidth = listWidth - 100;
                // Ratio of current to required level, capped at 1, e.g. level 3 of 10 with a 220
                // px bar fills 66 px.
                float progress = Math.min(1.0f, (float) petLevel / ability.getUnlockLevel());
                g.fill(barX, barY, barX + barWidth, barY + 4, 0xFF222222);
                g.fill(barX, barY, barX + (int)(barWidth * progress), barY + 4,
                        canUnlock ? 0xFF44FF44 : 0xFF335533);
            }

            y += entryHeight;
        }

        g.disableScissor();

        // Scroll bar
        if (maxScroll > 0) {
            int barX = width - 8;
            int barTop = startY - 5;
            int barHeight = height - 5 - barTop;
            g.fill(barX, barTop, barX + 5, barTop + barHeight, 0xFF222222);
            float scrollFraction = (float) scrollOffset / maxScroll;
            // Thumb size reflects how much of the content fits. With height 240 and 368 px
            // content, barHeight is 190, the fraction is about 0.503 and the thumb is 95 px; at
            // offset 94 of 188 its top lands at 45 + 47 = 92.
            float thumbFraction = Math.min(1.0f, (float) (height - 55) / totalContentHeight);
            int thumbHeight = Math.max(20, (int)(barHeight * thumbFraction));
            int thumbY = barTop + (int)((barHeight - thumbHeight) * scrollFraction);
            g.fill(barX, thumbY, barX + 5, thumbY + thumbHeight, 0xFF555555);
        }

        // Widgets are drawn after the list so the buttons stay above it, and the top bar is drawn
        // last of all.
        callSuper(g, mouseX, mouseY, partialTick);
        TopBarRenderer.render(g, font, width);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY (wheel up) lowers the offset and moves 30 px per notch. The clamp
        // uses the maxScroll from the last frame.
        scrollOffset -= (int)(scrollY * 30);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Widgets get the click first, so the top buttons are never treated as list clicks.
        if (super.mouseClicked(event, isDoubleClick)) return true;
        // Only the primary button acts on abilities.
        if (event.button() != 0) return false;

        KennelManager kennel = Norvizo.getInstance().getConfig().getKennelManager();
        KennelSlot slot = kennel.getActiveSlot();
        if (slot == null) return false;

        // Must match the layout in renderScreen exactly.
        int listWidth = Math.min(320, width - 40);
        int listX = (width - listWidth) / 2;
        int startY = 50;
        int entryHeight = 46;

        PetAbility[] abilities = PetAbility.values();
        int y = startY - scrollOffset;

        for (PetAbility ability : abilities) {
            // The y >= 45 check rejects clicks on rows scrolled under the clipped top edge,
            // matching the scissor start of startY - 5.
            if (event.x() >= listX && event.x() <= listX + listWidth
                    && event.y() >= y && event.y() <= y + entryHeight - 6
                    && event.y() >= 45) {

                if (slot.hasAbility(ability.getId())) {
                    // Toggle
                    slot.toggleAbility(ability.getId());
                    // The kennel config is saved before state sync so the synced state reflects
                    // the change.
                    Norvizo.getInstance().getConfig().saveKennel(kennel);
                    Norvizo.getInstance().getStateManager().saveAndSync();
                    Norvizo.LOGGER.info("Toggled ability '{}': {}",
                            ability.getDisplayName(),
                            slot.isAbilityActive(ability.getId()) ? "ON" : "OFF");
                } else if (slot.getLevel() >= ability.getUnlockLevel()) {
                    // Unlock
                    slot.unlockAbility(ability.getId());
                    slot.toggleAbility(ability.getId()); // Turn on by default
                    Norvizo.getInstance().getConfig().saveKennel(kennel);
                    Norvizo.getInstance().getStateManager().saveAndSync();
                    Norvizo.LOGGER.info("Unlocked ability '{}' via level {}",
                            ability.getDisplayName(), slot.getLevel());
                }
                // Any click inside a card is consumed, even a locked card that the pet's level
                // cannot yet unlock.
                return true;
            }
            y += entryHeight;
        }
        // The click missed every card, so it is reported as not handled.
        return false;
    }
}
