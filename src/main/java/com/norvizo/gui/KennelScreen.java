/*
 * Draws a horizontally scrolling row of kennel slot cards and turns left clicks on those cards
 * into kennel changes. renderScreen and mouseClicked each recompute the same layout from kennel
 * state: visible slot count, total width, maximum scroll, start x and the row's y. The hit boxes
 * in mouseClicked must therefore match the rectangles drawn by the render helpers. Selecting or
 * releasing a pet saves the kennel, pushes it to the backend and respawns or despawns the live
 * pet, while unlocking waits on an asynchronous backend call and reports back through a timed
 * message. Inactive slots are previewed with client-side mannequin entities cached in static maps
 * keyed by slot index, and each mannequin's cosmetics are registered so other code can query them
 * through the two static accessors.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.data.WalletCache;
import com.norvizo.entity.ClientPetSlime;
import com.norvizo.entity.PetEntityFactory;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.network.BackendClient;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;
import com.norvizo.spawn.PetSpawnHandler;
import com.norvizo.state.PetStateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;

/**
 * Kennel screen for managing multiple pets.
 * Shows slot cards with mini entity previews.
 */
public class KennelScreen extends PetScreen {
    /**
     * Assigned in init; the render, scroll and click handlers all read it, so they depend on init
     * having run first.
     */
    private KennelManager kennel;

    /**
     * Card stride is SLOT_WIDTH + SLOT_SPACING = 152 px, and the trailing gap is dropped from the
     * row width, e.g. 3 cards give 3*152-12 = 444 px.
     */
    private static final int SLOT_WIDTH = 140;
    private static final int SLOT_HEIGHT = 180;
    private static final int SLOT_SPACING = 12;

    /**
     * Pixel shift subtracted from the 20 px left margin; render, scroll and click each clamp it to
     * 0..maxScroll.
     */
    private int scrollOffset = 0;
    
    /**
     * When true, the full banner shows and the row moves from y 50 to 62, even if the kennel still
     * has an empty slot.
     */
    private boolean showFullWarning = false;
    /**
     * Unlock result text, shown for 3000 ms after unlockMessageTime and cleared lazily by
     * renderScreen; unlockSuccess picks green or red colours.
     */
    private String unlockMessage = null;
    private long unlockMessageTime = 0;
    private boolean unlockSuccess = false;

    /**
     * Static, so mannequins survive closing and reopening the screen; keyed by the 0-based slot
     * index.
     */
    private static final Map<Integer, LivingEntity> slotMannequins = new HashMap<>();
    /**
     * Holds the "type|variant|tiny" key each cached mannequin was built for, so a slot whose pet
     * changed gets a fresh entity.
     */
    private static final Map<Integer, String> slotMannequinPetIds = new HashMap<>();
    /**
     * Weak keys, so a mannequin that has been replaced in slotMannequins is not kept alive by this
     * map.
     */
    private static final Map<LivingEntity, EquippedCosmetics> slotCosmetics = new WeakHashMap<>();

    /**
     * Returns the cosmetics registered by getOrCreateSlotMannequin, or null for any entity never
     * registered here, such as the live pet.
     */
    public static EquippedCosmetics getSlotCosmetics(LivingEntity entity) {
        return slotCosmetics.get(entity);
    }

    /**
     * True only for entities that have passed through getOrCreateSlotMannequin.
     */
    public static boolean isSlotMannequin(LivingEntity entity) {
        return slotCosmetics.containsKey(entity);
    }

    public KennelScreen() {
        super(Component.literal("My Pets"));
    }

    /**
     * Passing true forces the "all slots full" banner no matter what the kennel reports.
     */
    public KennelScreen(boolean showFullWarning) {
        super(Component.literal("My Pets"));
        this.showFullWarning = showFullWarning;
    }

    @Override
    protected void init() {
        super.init();
        // Re-read on every init, which also runs on resize, so the screen always works on the
        // config's current kennel manager.
        kennel = Norvizo.getInstance().getConfig().getKennelManager();
        addRenderableWidget(
            Button.builder(
                Component.literal("< Back"),
                button -> Minecraft.getInstance().setScreen(new PetWardrobeScreen())
            ).bounds(8, 5, 55, 18).build()
        );

        addRenderableWidget(
            Button.builder(
                Component.literal("Adopt New"),
                button -> Minecraft.getInstance().setScreen(new PetWardrobeScreen())
            ).bounds(68, 5, 65, 18).build()
        );

        addRenderableWidget(
            Button.builder(
                Component.literal("Cosmetics"),
                button -> Minecraft.getInstance().setScreen(new CosmeticsScreen())
            ).bounds(138, 5, 65, 18).build()
        );

        addRenderableWidget(
            Button.builder(
                Component.literal("Chat"),
                button -> Minecraft.getInstance().setScreen(new PetChatScreen())
            ).bounds(208, 5, 45, 18).build()
        );
        
        // Placed using the current width, which is why it is created here and not in the
        // constructor.
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // The unlock message and the full banner share the y 42–56 strip, so at most one of them
        // is drawn per frame.
        g.fill(0, 0, width, height, 0xE0101010);
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, Component.literal("My Pets"), width / 2, 9, 0xFFFFFFFF);
        g.centeredText(font, Component.literal(kennel.getOccupiedCount() + "/" + kennel.getUnlockedSlots() + " slots used"), width / 2, 32, 0xFF888888);

        // Unlock success/error message
        if (unlockMessage != null) {
            // Expiry is checked only while rendering; after 3000 ms the message is dropped and the
            // strip is freed.
            if (System.currentTimeMillis() - unlockMessageTime > 3000) {
                unlockMessage = null;
            } else {
                int msgColor = unlockSuccess ? 0xFF44FF44 : 0xFFFF6666;
                int bgColor = unlockSuccess ? 0xCC1A2A1A : 0xCC2A1A1A;
                int msgW = font.width(unlockMessage) + 20;
                int msgX = (width - msgW) / 2;
                g.fill(msgX, 42, msgX + msgW, 56, bgColor);
                g.centeredText(font, Component.literal(unlockMessage), width / 2, 45, msgColor);
            }
        }

        // Read after the expiry check, so the full banner returns in the same frame the message
        // expires.
        boolean hasUnlockMsg = unlockMessage != null;
        if ((showFullWarning || !kennel.hasEmptySlot()) && !hasUnlockMsg) {
            int bannerW = 300;
            int bannerX = (width - bannerW) / 2;
            g.fill(bannerX, 42, bannerX + bannerW, 56, 0xCC882222);
            g.centeredText(font, Component.literal("All slots full! Release a pet or unlock a new slot."), width / 2, 45, 0xFFFFAAAA);
        }

        boolean showFull = showFullWarning || !kennel.hasEmptySlot();
        // Shows every unlocked slot plus one locked slot to buy, capped at the maximum; e.g. 3
        // unlocked of 6 gives 4 cards, 6 of 6 gives 6.
        int totalVisibleSlots = Math.min(kennel.getUnlockedSlots() + 1, kennel.getMaxSlots());
        int totalWidth = totalVisibleSlots * (SLOT_WIDTH + SLOT_SPACING) - SLOT_SPACING;
        int startX = 20 - scrollOffset;
        int slotY = showFull ? 62 : 50;

        // The viewport is width minus the two 20 px margins; e.g. width 400 and 4 cards (596 px)
        // give maxScroll 596-360 = 236.
        int maxScroll = Math.max(0, totalWidth - (width - 40));
        // Re-clamped every frame, so shrinking the window or unlocking a slot cannot leave the row
        // scrolled past its end.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));

        if (scrollOffset > 0) {
            g.centeredText(font, Component.literal("◀"), 10, slotY + SLOT_HEIGHT / 2, 0xFFAAAAAA);
        }
        if (scrollOffset < maxScroll) {
            g.centeredText(font, Component.literal("▶"), width - 10, slotY + SLOT_HEIGHT / 2, 0xFFAAAAAA);
        }

        if (maxScroll > 0) {
            int sbLeft = 20;
            int sbRight = width - 20;
            int sbY = slotY + SLOT_HEIGHT + 8;
            int sbW = sbRight - sbLeft;
            g.fill(sbLeft, sbY, sbRight, sbY + 5, 0xFF222222);
            float scrollFrac = (float) scrollOffset / maxScroll;
            // With the example above, visibleFrac is 360/596 ≈ 0.60, so the thumb is 217 px wide
            // (never under 30) and slides over the remaining 143 px as scrollFrac goes from 0 to
            // 1.
            float visibleFrac = Math.min(1.0f, (float) (width - 40) / totalWidth);
            int thumbW = Math.max(30, (int)(sbW * visibleFrac));
            int thumbX = sbLeft + (int)((sbW - thumbW) * scrollFrac);
            // The hover band reaches 2 px above and below the 5 px track, the same band
            // mouseClicked accepts.
            boolean thumbHovered = mouseX >= thumbX && mouseX <= thumbX + thumbW &&
                                   mouseY >= sbY - 2 && mouseY <= sbY + 7;
            g.fill(thumbX, sbY, thumbX + thumbW, sbY + 5, thumbHovered ? 0xFF888888 : 0xFF555555);
        }

        for (int i = 0; i < totalVisibleSlots; i++) {
            int slotX = startX + i * (SLOT_WIDTH + SLOT_SPACING);
            boolean isUnlocked = i < kennel.getUnlockedSlots();
            // An unlocked index past the end of the slot list yields null and is drawn as an empty
            // card.
            KennelSlot slot = (isUnlocked && i < kennel.getSlots().size()) ? kennel.getSlots().get(i) : null;
            boolean isEmpty = slot == null || slot.isEmpty();
            boolean isActive = slot != null && slot.isActive();
            boolean isHovered = mouseX >= slotX && mouseX <= slotX + SLOT_WIDTH && mouseY >= slotY && mouseY <= slotY + SLOT_HEIGHT;

            // Locked and empty cards get the 1-based label number, while occupied cards get the
            // 0-based index because it keys the mannequin cache.
            if (!isUnlocked) {
                renderLockedSlot(g, slotX, slotY, i + 1, isHovered, mouseX, mouseY);
            } else if (isEmpty) {
                renderEmptySlot(g, slotX, slotY, i + 1, isHovered);
            } else {
                renderOccupiedSlot(g, slotX, slotY, i, slot, isActive, isHovered, mouseX, mouseY);
            }
        }

        // Runs after the cards, so widgets and the top bar are drawn over them.
        callSuper(g, mouseX, mouseY, partialTick);
        TopBarRenderer.render(g, font, width);
    }

    /**
     * num is 1-based and is also the argument to getSlotCost; the Unlock button rectangle here
     * (x+10, y+152, 120×18) must match the one tested in mouseClicked.
     */
    private void renderLockedSlot(DrawContext g, int x, int y, int num, boolean hovered, int mouseX, int mouseY) {
        int bgColor = hovered ? 0xFF181818 : 0xFF111111;
        g.fill(x, y, x + SLOT_WIDTH, y + SLOT_HEIGHT, bgColor);
        g.outline(x, y, SLOT_WIDTH, SLOT_HEIGHT, hovered ? 0xFF555555 : 0xFF333333);
        g.centeredText(font, Component.literal("Slot " + num), x + SLOT_WIDTH / 2, y + 10, 0xFF555555);

        g.centeredText(font, Component.literal("\uD83D\uDD12"), x + SLOT_WIDTH / 2, y + SLOT_HEIGHT / 2 - 25, 0xFF666666);
        g.centeredText(font, Component.literal("Locked"), x + SLOT_WIDTH / 2, y + SLOT_HEIGHT / 2 - 10, 0xFF555555);

        int cost = KennelManager.getSlotCost(num);
        g.centeredText(font, Component.literal("\uD83E\uDDB4 " + cost), x + SLOT_WIDTH / 2, y + SLOT_HEIGHT / 2 + 5, 0xFFFFAA00);

        int btnX = x + 10; int btnY = y + SLOT_HEIGHT - 28; int btnW = SLOT_WIDTH - 20;
        boolean btnHover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 18;
        g.fill(btnX, btnY, btnX + btnW, btnY + 18, btnHover ? 0xFF333344 : 0xFF222233);
        g.outline(btnX, btnY, btnW, 18, btnHover ? 0xFF6666CC : 0xFF4444AA);
        g.centeredText(font, Component.literal("Unlock"), btnX + btnW / 2, btnY + 5, btnHover ? 0xFFAAAAFF : 0xFF8888FF);
    }

    /**
     * Purely visual; mouseClicked treats a click anywhere on an empty card as a jump to the
     * wardrobe.
     */
    private void renderEmptySlot(DrawContext g, int x, int y, int num, boolean hovered) {
        g.fill(x, y, x + SLOT_WIDTH, y + SLOT_HEIGHT, hovered ? 0xFF1A1A2A : 0xFF151515);
        g.outline(x, y, SLOT_WIDTH, SLOT_HEIGHT, hovered ? 0xFF5555AA : 0xFF2A2A2A);
        g.centeredText(font, Component.literal("Slot " + num), x + SLOT_WIDTH / 2, y + 10, 0xFF666666);
        g.centeredText(font, Component.literal("+"), x + SLOT_WIDTH / 2, y + SLOT_HEIGHT / 2 - 10, 0xFF555555);
        g.centeredText(font, Component.literal("Empty"), x + SLOT_WIDTH / 2, y + SLOT_HEIGHT / 2 + 5, 0xFF444444);
        g.centeredText(font, Component.literal("Go to Wardrobe"), x + SLOT_WIDTH / 2, y + SLOT_HEIGHT - 20, 0xFF666688);
    }

    /**
     * The active slot previews the spawned pet when there is one, while inactive slots use their
     * own cached mannequin tinted with the slot's colour.
     */
    private void renderOccupiedSlot(DrawContext g, int x, int y, int index, KennelSlot slot, boolean active, boolean hovered, int mouseX, int mouseY) {
        int bgColor = active ? 0xFF1A2A1A : (hovered ? 0xFF1A1A2A : 0xFF151515);
        g.fill(x, y, x + SLOT_WIDTH, y + SLOT_HEIGHT, bgColor);
        int borderColor = active ? 0xFF44FF44 : (hovered ? 0xFF5555AA : 0xFF2A2A2A);
        g.outline(x, y, SLOT_WIDTH, SLOT_HEIGHT, borderColor);

        PetStateManager sm = Norvizo.getInstance().getStateManager();
        // Only the active slot shows the state manager's mood icon and colour; other slots use a
        // fixed heart and green.
        String moodIcon = active ? sm.getMoodIcon() : "♥";
        int moodColor = active ? sm.getMoodColor() : 0xFFAAFFAA;
        g.text(font, Component.literal("Lv." + slot.getLevel() + " " + moodIcon), x + 4, y + 4, moodColor);

        if (slot.isTiny()) {
            g.text(font, Component.literal("Tiny"), x + SLOT_WIDTH - 25, y + 4, 0xFFFF88FF);
        }
        if (active) {
            g.centeredText(font, Component.literal("★"), x + SLOT_WIDTH / 2, y + 4, 0xFF44FF44);
        }

        PetType petType = slot.getPetType();
        if (petType != null) {
            if (active) {
                PetSpawnHandler spawnHandler = Norvizo.getInstance().getSpawnHandler();
                LivingEntity liveEntity = spawnHandler.getPetEntity();
                // Falls back to the shared preview entity when no live pet is spawned.
                LivingEntity preview = liveEntity != null
                    ? liveEntity
                    : EntityPreviewRenderer.getPreviewEntity(petType, slot.isTiny());
                if (preview != null) {
                    EntityPreviewRenderer.renderEntityWithRotation(g,
                        x + 15, y + 16, x + SLOT_WIDTH - 15, y + 80,
                        22, 0, 0, preview);
                }
            } else {
                // Any exception here is swallowed, so a failed preview leaves the card without a
                // model while the rest of it still draws.
                try {
                    LivingEntity mannequin = getOrCreateSlotMannequin(index, petType, slot);
                    if (mannequin != null) {
                        // Set on every frame before rendering, so a changed tint appears at once
                        // on the reused mannequin.
                        EntityPreviewRenderer.setEntityTintOverride(mannequin, slot.getTintColor());
                        EntityPreviewRenderer.renderEntityWithRotation(g,
                            x + 15, y + 16, x + SLOT_WIDTH - 15, y + 80,
                            22, 0, 0, mannequin);
                    }
                } catch (Exception ignored) {}
            }
        }

        g.centeredText(font, Component.literal(slot.getPetName()), x + SLOT_WIDTH / 2, y + 83, 0xFFFFFFFF);

        // Three 3 px bars stacked 5 px apart for hunger, energy and happiness, each read on the
        // 0–100 scale drawTinyBar expects.
        int barX = x + 8; int barY = y + 95; int barW = SLOT_WIDTH - 16; int barH = 3;
        drawTinyBar(g, barX, barY, barW, barH, slot.getHunger(), 0xFF44BB44);
        drawTinyBar(g, barX, barY + 5, barW, barH, slot.getEnergy(), 0xFF44AAFF);
        drawTinyBar(g, barX, barY + 10, barW, barH, slot.getHappiness(), 0xFFFFAA00);

        if (petType != null) {
            g.centeredText(font, Component.literal(petType.getDisplayName()), x + SLOT_WIDTH / 2, y + 112, 0xFF888888);
        }

        // Show individual pet traits
        List<PetTrait> traits = slot.getTraits();
        // Traits stack downward 11 px apart from y+124, one centred line each.
        int traitY = y + 124;
        for (PetTrait trait : traits) {
            g.centeredText(font, Component.literal(trait.getIcon() + " " + trait.getDisplayName()),
                x + SLOT_WIDTH / 2, traitY, trait.getColor());
            traitY += 11;
        }

        // Select is drawn only for inactive pets and Release for every occupied card, both 55×18
        // at y+155; mouseClicked repeats these positions.
        int btnW = 55;
        if (!active) {
            int selX = x + 8; int selY = y + SLOT_HEIGHT - 25;
            boolean selHover = mouseX >= selX && mouseX <= selX + btnW && mouseY >= selY && mouseY <= selY + 18;
            g.fill(selX, selY, selX + btnW, selY + 18, selHover ? 0xFF334433 : 0xFF223322);
            g.outline(selX, selY, btnW, 18, 0xFF44AA44);
            g.centeredText(font, Component.literal("Select"), selX + btnW / 2, selY + 5, 0xFF44FF44);
        }

        // Release button
        int relX = x + SLOT_WIDTH - 8 - btnW; int relY = y + SLOT_HEIGHT - 25;
        boolean relHover = mouseX >= relX && mouseX <= relX + btnW && mouseY >= relY && mouseY <= relY + 18;
        g.fill(relX, relY, relX + btnW, relY + 18, relHover ? 0xFF443333 : 0xFF332222);
        g.outline(relX, relY, btnW, 18, 0xFFAA4444);
        g.centeredText(font, Component.literal("Release"), relX + btnW / 2, relY + 5, 0xFFFF6666);
    }

    /**
     * Each unit of scrollY moves 40 px, and positive scrollY moves the row left, e.g. 1 reduces
     * the offset by 40; returning true consumes every wheel event.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int totalVisibleSlots = Math.min(kennel.getUnlockedSlots() + 1, kennel.getMaxSlots());
        int totalWidth = totalVisibleSlots * (SLOT_WIDTH + SLOT_SPACING) - SLOT_SPACING;
        int maxScroll = Math.max(0, totalWidth - (width - 40));
        scrollOffset -= (int) (scrollY * 40);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        return true;
    }

    /**
     * Checks run in order: widgets, non-left buttons, scrollbar band, edge strips, then the
     * per-card buttons; the first match wins.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Let widgets handle the click first
        if (super.mouseClicked(event, doubleClick)) return true;

        double mouseX = event.x();
        double mouseY = event.y();

        // Only the left button reaches the card logic, after widgets have already had their
        // chance.
        if (event.button() != 0) return false;

        int totalVisibleSlots = Math.min(kennel.getUnlockedSlots() + 1, kennel.getMaxSlots());
        int totalWidth = totalVisibleSlots * (SLOT_WIDTH + SLOT_SPACING) - SLOT_SPACING;
        int maxScroll = Math.max(0, totalWidth - (width - 40));
        int startX = 20 - scrollOffset;
        boolean showFull = showFullWarning || !kennel.hasEmptySlot();
        int slotY = showFull ? 62 : 50;

        int sbY = slotY + SLOT_HEIGHT + 8;
        // Only y is tested, so a click anywhere in that band jumps the row; e.g. width 400,
        // maxScroll 236 and x 200 give frac 0.5, offset 118, and x below 20 clamps to 0.
        if (maxScroll > 0 && mouseY >= sbY - 2 && mouseY <= sbY + 7) {
            int sbLeft = 20;
            int sbRight = width - 20;
            float clickFrac = (float) (mouseX - sbLeft) / (sbRight - sbLeft);
            scrollOffset = (int) (clickFrac * maxScroll);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
            return true;
        }

        if (mouseY >= slotY && mouseY <= slotY + SLOT_HEIGHT) {
            // The 20 px margins act as step arrows and move one card stride (152 px) per click.
            if (mouseX <= 20 && scrollOffset > 0) {
                scrollOffset = Math.max(0, scrollOffset - (SLOT_WIDTH + SLOT_SPACING));
                return true;
            }
            if (mouseX >= width - 20 && scrollOffset < maxScroll) {
                scrollOffset = Math.min(maxScroll, scrollOffset + (SLOT_WIDTH + SLOT_SPACING));
                return true;
            }
        }

        for (int i = 0; i < totalVisibleSlots; i++) {
            int slotX = startX + i * (SLOT_WIDTH + SLOT_SPACING);
            boolean isUnlocked = i < kennel.getUnlockedSlots();

            if (!isUnlocked) {
                int btnX = slotX + 10; int btnY = slotY + SLOT_HEIGHT - 28; int btnW = SLOT_WIDTH - 20;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 18) {
                    handleUnlockSlot(); return true;
                }
            } else {
                // As in rendering, an index past the list end counts as an empty slot.
                KennelSlot slot = (i < kennel.getSlots().size()) ? kennel.getSlots().get(i) : null;
                boolean isEmpty = slot == null || slot.isEmpty();

                if (isEmpty) {
                    if (mouseX >= slotX && mouseX <= slotX + SLOT_WIDTH && mouseY >= slotY && mouseY <= slotY + SLOT_HEIGHT) {
                        Minecraft.getInstance().setScreen(new PetWardrobeScreen()); return true;
                    }
                } else if (slot != null) {
                    int btnW = 55;

                    if (!slot.isActive()) {
                        int selX = slotX + 8; int selY = slotY + SLOT_HEIGHT - 25;
                        if (mouseX >= selX && mouseX <= selX + btnW && mouseY >= selY && mouseY <= selY + 18) {
                            // The order matters: mark the slot active, save, push, reload the
                            // state manager from the new active slot, then respawn only when a
                            // world is loaded.
                            kennel.setActiveSlot(i);
                            Norvizo.getInstance().getConfig().saveKennel(kennel);
                            Norvizo.getInstance().getSyncManager().pushToBackend();
                            Norvizo.getInstance().getStateManager().loadFromActiveSlot();
                            if (Minecraft.getInstance().level != null) {
                                Norvizo.getInstance().getSpawnHandler().respawnPet();
                            }
                            return true;
                        }
                    }

                    int relX = slotX + SLOT_WIDTH - 8 - btnW; int relY = slotY + SLOT_HEIGHT - 25;
                    if (mouseX >= relX && mouseX <= relX + btnW && mouseY >= relY && mouseY <= relY + 18) {
                        // Read before releasePet, so the despawn decision reflects the slot as it
                        // was before the release.
                        boolean wasActive = slot.isActive();
                        kennel.releasePet(i);
                        Norvizo.getInstance().getConfig().saveKennel(kennel);
                        Norvizo.getInstance().getSyncManager().pushToBackend();
                        if (wasActive && Minecraft.getInstance().level != null) {
                            Norvizo.getInstance().getSpawnHandler().despawnPet();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Without authentication it only sets a local error message and makes no request. Otherwise
     * the backend result is applied on the client thread through Minecraft.execute, since these
     * fields and the kennel are also read while rendering. The local slot count grows only after
     * the backend reports success, and the wallet cache is invalidated so a later read fetches the
     * new balance.
     */
    private void handleUnlockSlot() {
        BackendClient backend = Norvizo.getInstance().getBackendClient();
        if (!backend.isAuthenticated()) {
            unlockMessage = "Login required to unlock slots";
            unlockSuccess = false;
            unlockMessageTime = System.currentTimeMillis();
            return;
        }

        backend.unlockSlot().thenAccept(result -> {
            Minecraft.getInstance().execute(() -> {
                unlockMessage = result.message();
                unlockSuccess = result.success();
                unlockMessageTime = System.currentTimeMillis();
                if (result.success()) {
                    kennel.unlockSlot();
                    Norvizo.getInstance().getConfig().saveKennel(kennel);
                    WalletCache.invalidate();
                    Norvizo.LOGGER.info("Unlocked kennel slot {}", kennel.getUnlockedSlots());
                }
            });
        });
    }

    /**
     * Rebuilds the cached entity when it is missing, removed, belongs to a level other than the
     * current one, or was built for a different type|variant|tiny key. For example, a slot
     * switched from tiny to normal changes its key's last part and gets a new mannequin.
     */
    private LivingEntity getOrCreateSlotMannequin(int slotIndex, PetType petType, KennelSlot slot) {
        LivingEntity mannequin = slotMannequins.get(slotIndex);
        boolean needsCreate = (mannequin == null || mannequin.isRemoved()
                || (Minecraft.getInstance().level != null && mannequin.level() != Minecraft.getInstance().level));
        String petKey = petType.getId() + "|" + slot.getVariantId() + "|" + slot.isTiny();
        if (!needsCreate) {
            String cachedPetId = slotMannequinPetIds.get(slotIndex);
            if (cachedPetId == null || !cachedPetId.equals(petKey)) {
                needsCreate = true;
            }
        }
        if (needsCreate) {
            Minecraft mc = Minecraft.getInstance();
            // With no level loaded it returns null and caches nothing, so creation is retried on a
            // later frame.
            if (mc.level == null) return null;
            try {
                if (petType == PetType.SLIME) {
                    String variant = slot.getVariantId();
                    // A slime slot with a null or empty variant falls back to "crystal_slime".
                    if (variant == null || variant.isEmpty()) variant = "crystal_slime";
                    mannequin = new ClientPetSlime(petType, variant, mc.level);
                } else {
                    mannequin = PetEntityFactory.create(petType, mc.level, false);
                }
                if (mannequin == null) return null;
                // Tiny only has an effect on AgeableMob entities, which are made babies; other
                // types keep their normal size.
                if (slot.isTiny() && mannequin instanceof AgeableMob ageable) {
                    ageable.setBaby(true);
                }
                slotMannequins.put(slotIndex, mannequin);
                slotMannequinPetIds.put(slotIndex, petKey);
            } catch (Exception e) {
                Norvizo.LOGGER.debug("Failed to create kennel mannequin: {}", e.getMessage());
                return null;
            }
        }
        // Rebuilt from the slot on every call, which is every frame for inactive cards, so
        // cosmetic changes show without rebuilding the entity; put replaces the previous entry for
        // that mannequin.
        EquippedCosmetics cosmetics = new EquippedCosmetics();
        if (slot.getEquippedCosmetics() != null) cosmetics.loadFrom(slot.getEquippedCosmetics());
        slotCosmetics.put(mannequin, cosmetics);
        return mannequin;
    }

    /**
     * value is on a 0–100 scale: fill width is w*value/100, and the colour is the bar's own above
     * 60, yellow above 30 and red otherwise; e.g. w 124 and value 45 give a 55 px yellow fill.
     */
    private void drawTinyBar(DrawContext g, int x, int y, int w, int h, double value, int color) {
        g.fill(x, y, x + w, y + h, 0xFF222222);
        int fillW = (int) (w * (value / 100.0));
        int fillColor = value > 60 ? color : value > 30 ? 0xFFBBBB22 : 0xFFBB4444;
        g.fill(x, y, x + fillW, y + h, fillColor);
    }

    /**
     * Returning false lets the game keep running while the screen is open, so the live pet preview
     * keeps updating.
     */
    @Override public boolean isPauseScreen() { return false; }
}
