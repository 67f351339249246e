/*
 * Shows a pet emote browser with four parts: a category sidebar, a grid of the chosen category's
 * emotes, a rotatable pet preview with a detail panel and action button, and a list of wheel
 * shortcuts under the categories. init loads the shortcuts from the active kennel slot and picks
 * the preview entity. renderScreen draws the layout, and mouseClicked repeats the same geometry to
 * hit-test the grid, action button, drag area, wheel toggle and wheel list, so both must change
 * together. The selected emote, active category, drag angles and shortcut list are fields shared
 * by drawing and input, and wheel edits are written back through saveWheelSlots.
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
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class EmotesScreen extends PetScreen {

    /**
     * The two widths split the screen into three columns: the grid uses the space between x =
     * SIDEBAR_WIDTH + 10 and width - PREVIEW_WIDTH.
     */
    private static final int SIDEBAR_WIDTH = 90;
    private static final int PREVIEW_WIDTH = 180;
    /**
     * Grid cell size; each cell advances 6 pixels beyond its size, so a column step is 106 and a
     * row step is 34.
     */
    private static final int EMOTE_BTN_WIDTH = 100;
    private static final int EMOTE_BTN_HEIGHT = 28;

    /**
     * Starts on GREETING; a sidebar button replaces it and also clears selectedEmote, so the
     * detail panel never shows an emote from another category.
     */
    private PetEmote.EmoteCategory activeCategory = PetEmote.EmoteCategory.GREETING;
    /**
     * While null, the detail panel, action button and wheel toggle are neither drawn nor
     * hit-tested.
     */
    private PetEmote selectedEmote = null;

    /**
     * Stays null when there is neither a spawned pet nor a known pet type, and rendering then
     * skips the preview.
     */
    private LivingEntity previewEntity;

    // Action button status
    private String actionButtonStatus = null;

    // Camera controls
    private boolean isDragging = false;
    /**
     * Drag angles in degrees, accumulated by mouseDragged and passed straight to
     * EntityPreviewRenderer; this class never clamps or resets them.
     */
    private float rotationYaw = 0;
    private float rotationPitch = 0;
    /**
     * Last pointer position during a drag, so each drag event adds only the movement since the
     * previous event.
     */
    private double dragLastX;
    private double dragLastY;

    // Emote wheel quick select slots (up to 8)
    private java.util.List<String> wheelSlots = new java.util.ArrayList<>();
    /**
     * Cap enforced when defaults are filled and when the add toggle is clicked; ids loaded from
     * the kennel are added without this check.
     */
    private static final int MAX_WHEEL = 8;

    public EmotesScreen() {
        super(Component.literal("Pet Emotes"));
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        // Prepares the registry before it is queried below for default shortcuts and later for
        // grid lookups.
        EmoteRegistry.init();

        // Load wheel slots from active kennel
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();
        KennelSlot slot = kennel.getActiveSlot();
        // Clearing first keeps a repeated init from appending the saved shortcuts a second time.
        wheelSlots.clear();
        // With no active slot or no stored shortcuts, the list stays empty and the defaults below
        // are used.
        if (slot != null && slot.getEmoteShortcuts() != null) {
            wheelSlots.addAll(slot.getEmoteShortcuts());
        }
        // Fill with defaults if empty
        if (wheelSlots.isEmpty()) {
            // Defaults are the first free emotes in registry order, stopping at MAX_WHEEL; they
            // stay in memory until a wheel edit calls saveWheelSlots.
            for (PetEmote e : EmoteRegistry.getAll()) {
                if (e.isFree()) {
                    wheelSlots.add(e.id());
                    if (wheelSlots.size() >= MAX_WHEEL) break;
                }
            }
        }

        // Prefer the in-world pet entity
        Minecraft mc = Minecraft.getInstance();
        // A pet spawned in the world is preferred; otherwise a cached preview entity for the
        // stored pet type is used.
        LivingEntity liveEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        if (liveEntity != null) {
            this.previewEntity = liveEntity;
        } else {
            // Fallback to cached preview entity
            PetType petType = Norvizo.getInstance().getStateManager().getPetType();
            if (petType != null) {
                this.previewEntity = EntityPreviewRenderer.getPreviewEntity(petType);
            }
        }

        // Category sidebar
        int sidebarY = 38;
        // Buttons are stacked from y = 38 in 20-pixel steps, and the wheel section's y offset in
        // renderScreen and mouseClicked is derived from this same count and spacing.
        for (PetEmote.EmoteCategory cat : PetEmote.EmoteCategory.values()) {
            Button btn = Button.builder(Component.literal(cat.getLabel()), button -> {
                activeCategory = cat;
                selectedEmote = null;
            }).bounds(6, sidebarY, SIDEBAR_WIDTH - 12, 18).build();
            addRenderableWidget(btn);
            sidebarY += 20;
        }

        // Back button — goes to Pet Wardrobe
        addRenderableWidget(Button.builder(Component.literal("< Back"),
                button -> mc.setScreen(new PetWardrobeScreen()))
                .bounds(8, 5, 55, 18).build());
    }

    /**
     * Left clicks are tested in a fixed order: grid cell, action button, preview drag area, wheel
     * toggle, then wheel list; the first match consumes the click, and anything else goes to the
     * parent.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Left edge of the preview column, the same value renderScreen uses.
        int previewX = width - PREVIEW_WIDTH;

        if (event.button() == 0) {
            // Emote buttons
            int gridX = SIDEBAR_WIDTH + 10;
            // Sets how many columns fit between the sidebar and preview; e.g. width 500 gives
            // previewX 320 and (320 - 100 - 10) / 106 = 1. At least one column is forced so narrow
            // screens still lay out.
            int maxCols = (previewX - gridX - 10) / (EMOTE_BTN_WIDTH + 6);
            if (maxCols < 1) maxCols = 1;

            // Walks the same list in the same order as renderScreen, so the hit rectangles match
            // the drawn cells.
            java.util.List<PetEmote> emotes = EmoteRegistry.getByCategory(activeCategory);
            int col = 0;
            int row = 0;
            for (PetEmote emote : emotes) {
                int ex = gridX + col * (EMOTE_BTN_WIDTH + 6);
                // Rows start at y = 50, below the category header drawn at y = 35.
                int ey = 50 + row * (EMOTE_BTN_HEIGHT + 6);

                if (mouseX >= ex && mouseX <= ex + EMOTE_BTN_WIDTH && mouseY >= ey && mouseY <= ey + EMOTE_BTN_HEIGHT) {
                    selectedEmote = emote;
                    return true;
                }

                col++;
                if (col >= maxCols) {
                    col = 0;
                    row++;
                }
            }

            // Action button (Get or Play)
            if (selectedEmote != null) {
                // Same rectangle as the drawn button: 15 pixels in from the preview edge, 35 above
                // the bottom, 150 wide and 20 high.
                int btnX = previewX + 15;
                int btnY = height - 35;
                int btnW = PREVIEW_WIDTH - 30;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 20) {
                    if (isEmoteOwned(selectedEmote)) {
                        // Play the emote
                        EmotePlayer.play(selectedEmote);
                        Norvizo.LOGGER.info("Playing emote: {}", selectedEmote.displayName());
                        // Setting a null screen closes this menu right after the emote starts.
                        Minecraft.getInstance().setScreen(null);
                        return true;
                    } else {
                        // Purchase
                        actionButtonStatus = "Purchasing...";
                        ShopPurchaseHelper.purchase(selectedEmote.id(), this, result -> {
                            if (result.success()) {
                                actionButtonStatus = "Purchased!";
                            } else if (result.insufficientFunds()) {
                                // Insufficient funds clears the label at once; success and other
                                // failures keep a label that expires below.
                                actionButtonStatus = null;
                            } else {
                                actionButtonStatus = result.message();
                            }
                            if (actionButtonStatus != null) {
                                String msg = actionButtonStatus;
                                // Clears the label after two seconds. The clear runs on the client
                                // thread through execute, and only if the label still equals this
                                // message, so a newer status set meanwhile is kept.
                                new Thread(() -> {
                                    try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
                                    Minecraft.getInstance().execute(() -> {
                                        if (msg.equals(actionButtonStatus)) actionButtonStatus = null;
                                    });
                                }).start();
                            }
                        });
                        return true;
                    }
                }
            }

            // Check if clicking preview area for camera control
            if (mouseX >= previewX && mouseY >= 30 && mouseY <= 220) {
                isDragging = true;
                dragLastX = mouseX;
                dragLastY = mouseY;
                // Sets the inherited dragging flag alongside this class's own isDragging.
                setDragging(true);
                return true;
            }

            // Add/Remove from wheel button (below the main action button)
            if (selectedEmote != null && isEmoteOwned(selectedEmote)) {
                int addBtnX = previewX + 15;
                int addBtnY = height - 12;
                int addBtnW = PREVIEW_WIDTH - 30;
                if (mouseX >= addBtnX && mouseX <= addBtnX + addBtnW && mouseY >= addBtnY && mouseY <= addBtnY + 10) {
                    // Removes the id if present, otherwise adds it only while under MAX_WHEEL; on
                    // a full wheel the click is still consumed and the unchanged list is saved.
                    if (wheelSlots.contains(selectedEmote.id())) {
                        wheelSlots.remove(selectedEmote.id());
                    } else if (wheelSlots.size() < MAX_WHEEL) {
                        wheelSlots.add(selectedEmote.id());
                    }
                    saveWheelSlots();
                    return true;
                }
            }

            // Wheel slot click (remove from wheel) — in sidebar below categories
            if (mouseX >= 6 && mouseX <= SIDEBAR_WIDTH - 6) {
                // Matches where renderScreen draws the first entry: separator at 38 + categories ×
                // 20 + 15, then 6 for the gap and 12 for the header line.
                int wheelY = 38 + PetEmote.EmoteCategory.values().length * 20 + 15 + 6 + 12;
                for (int i = 0; i < wheelSlots.size(); i++) {
                    // Ids missing from the registry take no row when drawn, so they are skipped
                    // here too to keep row positions aligned.
                    if (EmoteRegistry.getById(wheelSlots.get(i)) == null) continue;
                    if (mouseY >= wheelY && mouseY <= wheelY + 11) {
                        wheelSlots.remove(i);
                        saveWheelSlots();
                        return true;
                    }
                    wheelY += 12;
                }
            }
        }

        return super.mouseClicked(event, isDoubleClick);
    }

    /**
     * Stores a copy of wheelSlots on the active kennel slot, saves the kennel and pushes to the
     * backend; with no active slot, the edit stays in memory only.
     */
    private void saveWheelSlots() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();
        KennelSlot slot = kennel.getActiveSlot();
        if (slot != null) {
            slot.setEmoteShortcuts(new java.util.ArrayList<>(wheelSlots));
            config.saveKennel(kennel);
            Norvizo.getInstance().getSyncManager().pushToBackend();
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends a preview drag started in mouseClicked; other releases go to the parent.
        if (event.button() == 0 && isDragging) {
            isDragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (isDragging && event.button() == 0) {
            // Uses the stored last position rather than deltaX/deltaY; e.g. moving 10 pixels right
            // adds 8 to yaw.
            rotationYaw += (float) (event.x() - dragLastX) * 0.8f;
            rotationPitch += (float) (event.y() - dragLastY) * 0.8f;
            dragLastX = event.x();
            dragLastY = event.y();
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Background
        g.fill(0, 0, width, height, 0xE0101010);

        // Header
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, Component.literal("Pet Emotes"), width / 2, 9, 0xFFFFFFFF);

        // Sidebar
        g.fill(0, 28, SIDEBAR_WIDTH, height, 0xFF151515);
        // One-pixel divider at the sidebar's right edge.
        g.fill(SIDEBAR_WIDTH, 28, SIDEBAR_WIDTH + 1, height, 0xFF2A2A2A);

        // Category labels above buttons
        g.text(font, Component.literal("Categories"), 8, 30, 0xFF888888);

        // Preview area
        int previewX = width - PREVIEW_WIDTH;
        g.fill(previewX, 28, width, height, 0xFF151515);
        g.fill(previewX, 28, previewX + 1, height, 0xFF2A2A2A);

        // Entity preview with manual rotation
        if (previewEntity != null) {
            // Preview box sits 15 pixels inside each side of the column, from y = 40 to 210, at
            // scale 40, using the accumulated drag angles.
            EntityPreviewRenderer.renderEntityWithRotation(g,
                    previewX + 15, 40, previewX + PREVIEW_WIDTH - 15, 210,
                    40, rotationYaw, rotationPitch, previewEntity);
        }

        // Emote grid
        int gridX = SIDEBAR_WIDTH + 10;

        // Category header
        g.text(font, Component.literal(activeCategory.getLabel()), gridX, 35, 0xFFFFFFFF);

        java.util.List<PetEmote> emotes = EmoteRegistry.getByCategory(activeCategory);

        int col = 0;
        int row = 0;
        // Same column formula as mouseClicked; both must stay identical for clicks to land on the
        // drawn cells.
        int maxCols = (previewX - gridX - 10) / (EMOTE_BTN_WIDTH + 6);
        if (maxCols < 1) maxCols = 1;

        for (PetEmote emote : emotes) {
            int ex = gridX + col * (EMOTE_BTN_WIDTH + 6);
            int ey = 50 + row * (EMOTE_BTN_HEIGHT + 6);

            // Called on the non-null emote, so a null selection simply compares unequal.
            boolean isSelected = emote.equals(selectedEmote);
            boolean isHovered = mouseX >= ex && mouseX <= ex + EMOTE_BTN_WIDTH
                    && mouseY >= ey && mouseY <= ey + EMOTE_BTN_HEIGHT;

            // Ownership picks one of two palettes, and within it selection takes priority over
            // hover.
            boolean emoteOwned = isEmoteOwned(emote);
            int bgColor;
            if (!emoteOwned) {
                bgColor = isSelected ? 0xFF2A2233 : isHovered ? 0xFF221E28 : 0xFF1A1820;
            } else {
                bgColor = isSelected ? 0xFF333355 : isHovered ? 0xFF2A2A3A : 0xFF1E1E1E;
            }
            g.fill(ex, ey, ex + EMOTE_BTN_WIDTH, ey + EMOTE_BTN_HEIGHT, bgColor);

            int borderColor;
            if (!emoteOwned) {
                borderColor = 0xFF2A2A33;
            } else {
                borderColor = isSelected ? 0xFF6666FF : 0xFF333333;
            }
            g.outline(ex, ey, EMOTE_BTN_WIDTH, EMOTE_BTN_HEIGHT, borderColor);

            // Emote name
            int nameColor = emoteOwned ? 0xFFFFFFFF : 0xFF888888;
            g.centeredText(font, Component.literal(emote.displayName()), ex + EMOTE_BTN_WIDTH / 2, ey + 3, nameColor);

            // Price or Free label
            if (emote.isFree()) {
                g.text(font, Component.literal("Free"), ex + 4, ey + 17, 0xFF44BB44);
            } else if (emoteOwned) {
                g.text(font, Component.literal("Owned"), ex + 4, ey + 17, 0xFF44BB44);
            } else {
                String priceStr = "\u26BF " + emote.priceTreats();
                g.text(font, Component.literal(priceStr), ex + 4, ey + 17, 0xFFFF6666);
            }

            // Duration indicator
            String durStr = emote.looping() ? "Loop" : (emote.durationTicks() / 20) + "s";
            // Right-aligned by measured text width; ticks are divided by 20 with integer division,
            // so e.g. 50 ticks shows 2s.
            g.text(font, Component.literal(durStr), ex + EMOTE_BTN_WIDTH - font.width(durStr) - 4, ey + 17, 0xFF666666);

            col++;
            if (col >= maxCols) {
                col = 0;
                row++;
            }
        }

        // Selected emote details panel
        if (selectedEmote != null) {
            // Details start just below the preview box, which ends at y = 210.
            int detailY = 220;

            // Action button at bottom (always visible)
            int btnX = previewX + 15;
            int btnY = height - 35;
            int btnW = PREVIEW_WIDTH - 30;

            // Separator line
            g.fill(previewX + 10, btnY - 8, previewX + PREVIEW_WIDTH - 10, btnY - 7, 0xFF2A2A2A);

            // Detail area between preview and action button
            int infoY = detailY;
            // Text must stay 14 pixels above the action button; each block below checks this limit
            // and stops drawing rather than overlap.
            int infoMaxY = btnY - 14;

            // Emote name
            g.centeredText(font, Component.literal(selectedEmote.displayName()),
                    previewX + PREVIEW_WIDTH / 2, infoY, 0xFFFFFFFF);
            infoY += 16;

            // Description (word wrapped, clipped to available space)
            if (infoY < infoMaxY) {
                // Wraps the description to 150 pixels and advances 11 pixels per line until the
                // limit is reached.
                for (net.minecraft.util.FormattedCharSequence line : font.split(
                        Component.literal(selectedEmote.description()), PREVIEW_WIDTH - 30)) {
                    if (infoY >= infoMaxY) break;
                    g.text(font, line, previewX + 15, infoY, 0xFF999999);
                    infoY += 11;
                }
            }

            // Price + duration (if room)
            if (infoY < infoMaxY) {
                infoY += 4;
                if (selectedEmote.isFree()) {
                    g.centeredText(font, Component.literal("Free"), previewX + PREVIEW_WIDTH / 2, infoY, 0xFF44BB44);
                } else {
                    g.centeredText(font, Component.literal("\uD83E\uDDB4 " + selectedEmote.priceTreats() + " Treats"),
                            previewX + PREVIEW_WIDTH / 2, infoY, 0xFFFFAA00);
                }
                infoY += 14;
                // Same integer division of ticks by 20 as in the grid.
                String durInfo = selectedEmote.looping() ? "Looping" : (selectedEmote.durationTicks() / 20) + "s duration";
                g.centeredText(font, Component.literal(durInfo),
                        previewX + PREVIEW_WIDTH / 2, infoY, 0xFF555555);
            }

            // Button
            boolean btnHovered = mouseX >= btnX && mouseX <= btnX + btnW
                    && mouseY >= btnY && mouseY <= btnY + 20;
            boolean owned = isEmoteOwned(selectedEmote);

            String btnLabel;
            int btnTextColor;
            int btnBg;
            // A purchase status overrides the normal label and ignores hover colouring.
            if (actionButtonStatus != null) {
                btnLabel = actionButtonStatus;
                btnTextColor = 0xFFFFAA00;
                btnBg = 0xFF333333;
            } else if (owned) {
                btnLabel = "Play Emote";
                btnTextColor = 0xFF44FF44;
                btnBg = btnHovered ? 0xFF445544 : 0xFF333333;
            } else {
                btnLabel = "Get (" + selectedEmote.priceTreats() + " treats)";
                btnTextColor = 0xFFFFAA00;
                btnBg = btnHovered ? 0xFF444433 : 0xFF333333;
            }

            g.fill(btnX, btnY, btnX + btnW, btnY + 20, btnBg);
            g.outline(btnX, btnY, btnW, 20, 0xFF555555);
            g.centeredText(font, Component.literal(btnLabel),
                    btnX + btnW / 2, btnY + 6, btnTextColor);
        }

        // Emote wheel section — in sidebar below categories
        {
            // Same offset formula that mouseClicked uses for the wheel rows.
            int wheelY = 38 + PetEmote.EmoteCategory.values().length * 20 + 15;
            g.fill(6, wheelY, SIDEBAR_WIDTH - 6, wheelY + 1, 0xFF2A2A2A);

            wheelY += 6;
            g.text(font, Component.literal("Wheel (" + wheelSlots.size() + "/" + MAX_WHEEL + ")"), 8, wheelY, 0xFF888888);
            wheelY += 12;

            // Stops drawing entries 20 pixels above the bottom; unknown ids take no row.
            for (int i = 0; i < wheelSlots.size() && wheelY < height - 20; i++) {
                PetEmote we = EmoteRegistry.getById(wheelSlots.get(i));
                if (we != null) {
                    boolean wHover = mouseX >= 6 && mouseX <= SIDEBAR_WIDTH - 6
                            && mouseY >= wheelY && mouseY <= wheelY + 11;
                    String slotText = (i + 1) + ". " + we.displayName();
                    g.text(font, Component.literal(slotText), 8, wheelY,
                            wHover ? 0xFFFFFFFF : 0xFF777777);
                    if (wHover) {
                        // Red marker shown on the hovered row, which mouseClicked removes when
                        // clicked.
                        g.text(font, Component.literal("\u00D7"), SIDEBAR_WIDTH - 14, wheelY, 0xFFFF6666);
                    }
                    wheelY += 12;
                }
            }
        }

        // Add/remove wheel button below the action button if an owned emote is selected
        if (selectedEmote != null && isEmoteOwned(selectedEmote)) {
            // Label flips between add and remove depending on whether the selected id is already
            // on the wheel.
            boolean inWheel = wheelSlots.contains(selectedEmote.id());
            int addBtnX = previewX + 15;
            int addBtnY = height - 12;
            String addLabel = inWheel ? "- Remove from Wheel" : "+ Add to Wheel";
            int addColor = inWheel ? 0xFFFF6666 : 0xFF44AAFF;
            boolean addHover = mouseX >= addBtnX && mouseX <= addBtnX + PREVIEW_WIDTH - 30
                    && mouseY >= addBtnY && mouseY <= addBtnY + 10;
            g.centeredText(font, Component.literal(addLabel),
                    previewX + PREVIEW_WIDTH / 2, addBtnY, addHover ? 0xFFFFFFFF : addColor);
        }

        // Inherited rendering runs after the custom layout, and the top bar is drawn after that.
        callSuper(g, mouseX, mouseY, partialTick);
        TopBarRenderer.render(g, font, width);
    }

    /** Check if the player owns an emote (free emotes always owned). */
    private boolean isEmoteOwned(PetEmote emote) {
        // Free emotes count as owned, and until the ownership cache has loaded every emote is
        // treated as owned, so buttons show Play rather than Get.
        if (emote.isFree()) return true;
        com.norvizo.data.CosmeticOwnershipCache cache = Norvizo.getInstance().getOwnershipCache();
        if (!cache.isLoaded()) return true;
        return cache.isOwned(emote.id());
    }
}
