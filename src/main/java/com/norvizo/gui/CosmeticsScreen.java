/*
 * Runs the pet cosmetics screen: the player browses items by category, buys, equips or unequips
 * them, picks a pet variant and sets an HSB tint. init builds the widgets, reads saved tint and
 * variant state, and creates one invisible mannequin entity per modelled item so each grid cell
 * can show it worn. renderScreen recomputes all layout each frame and stores the grid's scroll
 * range and hovered pet slot, which the mouse handlers read back by redoing the same geometry.
 * Category buttons rebuild the screen by clearing widgets and rerunning init, and tick refreshes
 * the equip button when the ownership cache version changes.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.PetScreen;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.registry.PetType;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/**
 * Pet cosmetics/customization screen.
 * Features: live pet preview, category sidebar, item grid,
 * color tint picker, rotation controls, and equip button.
 */
public class CosmeticsScreen extends PetScreen {

    /**
     * Width of the left category column; the item grid and appearance panel both start 10 px to
     * its right.
     */
    private static final int SIDEBAR_WIDTH = 90;
    /**
     * The preview panel takes the rightmost PREVIEW_WIDTH pixels, so its left edge is width -
     * PREVIEW_WIDTH.
     */
    private static final int PREVIEW_WIDTH = 180;
    /**
     * Grid cells are ITEM_W by ITEM_H with ITEM_SPACING between them, giving a 96 px stride in
     * both directions.
     */
    private static final int ITEM_W = 90;
    private static final int ITEM_H = 90;
    private static final int ITEM_SPACING = 6;
    /**
     * Chooses which list CosmeticRegistry.getByType returns for the grid; category buttons and
     * pet-slot clicks change it.
     */
    private CosmeticType activeCategory = CosmeticType.HAT;
    /**
     * While null the equip button stays hidden; any value is also what the equip button acts on.
     */
    private CosmeticItem selectedItem = null;
    // Per-cosmetic mannequins: each cosmetic item gets its own entity showing it equipped
    private static final Map<String, LivingEntity> cosmeticMannequins = new java.util.HashMap<>();
    /**
     * Compared by identity in init to decide whether every mannequin must be rebuilt.
     */
    private static PetType mannequinType = null; // Pet type the mannequins above were built as
    // Per-mannequin cosmetics, exposed via getMannequinCosmetics/isMannequin
    private static final Map<LivingEntity, com.norvizo.cosmetics.EquippedCosmetics> mannequinCosmetics = new java.util.WeakHashMap<>();

    /**
     * Returns null for any entity that is not a mannequin built by init.
     */
    public static com.norvizo.cosmetics.EquippedCosmetics getMannequinCosmetics(LivingEntity entity) {
        return mannequinCosmetics.get(entity);
    }

    public static boolean isMannequin(LivingEntity entity) {
        return mannequinCosmetics.containsKey(entity);
    }
    /**
     * Static flag set true by every init, including rebuilds, and set false only in removed.
     */
    public static boolean isOpen = false; // Whether this screen is currently open
    /**
     * -1 marks a fresh instance whose first init must refresh the ownership cache; tick compares
     * later versions against it.
     */
    private int lastOwnershipVersion = -1; // Last seen ownership cache version
    /**
     * Written every frame by renderScreen and read at the end of the same frame to draw the slot
     * tooltip on top of widgets.
     */
    private CosmeticType lastHoveredSlot = null; // Track hovered pet slot for tooltip
    /**
     * Own flag for the preview rotation drag, kept apart from the screen's generic dragging state.
     */
    private boolean isDragging = false; // Drag rotation state
    /**
     * Yaw and pitch accumulate 0.8 per dragged pixel with no wrap or clamp and are kept across
     * rebuilds.
     */
    private float rotationYaw = 0f;
    private float rotationPitch = 0f;
    /**
     * Previous pointer position, so each drag event adds only the movement since the last one.
     */
    private double dragLastX, dragLastY;
    // Variant selection
    private java.util.List<com.norvizo.entity.PetVariantHelper.VariantInfo> availableVariants = java.util.List.of();
    /**
     * Index of the first visible variant; the arrows move it by one row, maxPerRow entries at a
     * time.
     */
    private int variantScrollOffset = 0; // For scrolling through many variants

    // Color picker state
    private float tintHue = 0f, tintSat = 0f, tintBri = 1f;
    /**
     * Off means the stored tint colour is 0; the HSB fields keep their values while off so turning
     * it back on restores them.
     */
    private boolean tintEnabled = false;

    // Scrollable grid
    private int cosmeticScrollOffset = 0;
    /**
     * Computed in renderScreen as content width minus grid width; 0 means everything fits and no
     * scrollbar is drawn or clickable.
     */
    private int cosmeticMaxScroll = 0;
    /**
     * True from a click on the scrollbar band until any mouse release.
     */
    private boolean draggingCosmeticScrollbar = false;

    // Tint slider drag (0=hue, 1=sat, -1=none)
    private int activeTintSlider = -1;

    /**
     * Passes the fixed title "Pet Cosmetics" to the base screen.
     */
    public CosmeticsScreen() {
        super(net.minecraft.network.chat.Component.literal("Pet Cosmetics"));
    }

    @Override
    protected void init() {
        // Runs on first open and on every rebuildLayout, so every step below must tolerate being
        // repeated on the same instance.
        super.init();
        addRenderableWidget(TopBarRenderer.createAccountButton(this, this.width, this.font));
        isOpen = true;
        CosmeticRegistry.init();
        // Refresh ownership only on the first init of this screen
        if (lastOwnershipVersion == -1) {
            // rebuildLayout keeps this field, so a category change does not trigger another
            // refresh of the ownership cache.
            Norvizo.getInstance().getOwnershipCache().refresh();
        }
        // Recording the version here means tick only calls updateEquipButton once the cache
        // version moves past this value.
        lastOwnershipVersion = Norvizo.getInstance().getOwnershipCache().getVersion();

        // Get pet entity: use existing managed entity first, fall back to creating preview
        previewEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        // Fallback order is the spawned pet, then the behaviour manager's entity, then a preview
        // entity made for the pet type; with no pet type previewEntity stays null and preview and
        // hover code are skipped.
        if (previewEntity == null) {
            previewEntity = com.norvizo.entity.PetBehaviorManager.getManagedEntity();
        }
        if (previewEntity == null) {
            PetType ptInit = Norvizo.getInstance().getStateManager().getPetType();
            if (ptInit != null) {
                previewEntity = EntityPreviewRenderer.getPreviewEntity(ptInit);
            }
        }

        // Create per-cosmetic mannequins — each shows pet wearing one specific cosmetic
        Minecraft mc = Minecraft.getInstance();
        // Mannequins need a client level; without one none are built and every cell falls back to
        // a coloured badge.
        if (mc.level != null) {
            PetType pt = Norvizo.getInstance().getStateManager().getPetType();
            if (pt != null) {
                // Built for another pet type or world: build them again
                if (pt != mannequinType || cosmeticMannequins.values().stream().anyMatch(m -> m.level() != mc.level)) {
                    // For example, switching pet type rebuilds every mannequin as the new type;
                    // the old ones drop out of mannequinCosmetics through its weak keys.
                    cosmeticMannequins.clear();
                    mannequinType = pt;
                }
                // Only missing entries are created, so reopening with the same type and level
                // reuses the existing mannequins.
                for (CosmeticItem ci : CosmeticRegistry.getAll()) {
                    if (!com.norvizo.render.CosmeticModelRenderer.hasModel(ci.id())) continue;
                    if (cosmeticMannequins.containsKey(ci.id())) continue;
                    // A null result leaves the item without a mannequin, and its cell then draws
                    // the badge instead.
                    LivingEntity mannequin = com.norvizo.entity.PetEntityFactory.create(pt, mc.level, false);
                    if (mannequin != null) {
                        mannequin.setInvisible(true);
                        cosmeticMannequins.put(ci.id(), mannequin);
                        // Store which cosmetic this mannequin wears
                        com.norvizo.cosmetics.EquippedCosmetics ec = new com.norvizo.cosmetics.EquippedCosmetics();
                        // Each mannequin's record holds exactly one equipped item, which
                        // getMannequinCosmetics hands to whoever looks it up by entity.
                        ec.equip(ci);
                        mannequinCosmetics.put(mannequin, ec);
                    }
                }
            }
        }

        // Populate variant selector
        PetType pt = Norvizo.getInstance().getStateManager().getPetType();
        if (pt != null) {
            // With no pet type the previous list is kept, which starts as an empty list so the
            // variant row is not drawn.
            availableVariants = com.norvizo.entity.PetVariantHelper.getVariantsForType(pt.getId());
        }

        // Initialize tint from saved state
        int currentTint = Norvizo.getInstance().getStateManager().getTintColor();
        // A stored 0 means tint off; otherwise the RGB bytes are turned into HSB, ignoring alpha,
        // e.g. 0xFFFF0000 gives hue 0, saturation 1, brightness 1.
        if (currentTint != 0) {
            tintEnabled = true;
            float[] hsb = java.awt.Color.RGBtoHSB(
                    (currentTint >> 16) & 0xFF, (currentTint >> 8) & 0xFF, currentTint & 0xFF, null);
            tintHue = hsb[0]; tintSat = hsb[1]; tintBri = hsb[2];
        }

        // Category buttons in sidebar
        int sidebarY = 38;
        for (CosmeticType type : CosmeticType.values()) {
            var btn = net.minecraft.client.gui.components.Button.builder(
                    net.minecraft.network.chat.Component.literal(type.getDisplayName()),
                            button -> {
                                // Clears the selection and scroll so the new category starts at
                                // its first column with the equip button hidden, then rebuilds
                                // every widget.
                                activeCategory = type;
                                selectedItem = null;
                                cosmeticScrollOffset = 0;
                                rebuildLayout();
                            })
                    .bounds(6, sidebarY, SIDEBAR_WIDTH - 12, 18)
                    .build();
            addRenderableWidget(btn);
            sidebarY += 20;
        }

        // Equip button (in preview panel)
        int previewX = width - PREVIEW_WIDTH;
        int btnW = 72;
        equipButton = net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("Equip"),
                        this::onEquipClicked)
                .bounds(previewX + 10, height - 30, btnW, 20)
                .build();
        // Hidden until updateEquipButton runs for a selected item.
        equipButton.visible = false;
        addRenderableWidget(equipButton);

        // Editor button
        addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("Editor"),
                        button -> Minecraft.getInstance().setScreen(new CosmeticEditorScreen()))
                .bounds(previewX + 15 + btnW, height - 30, btnW, 20)
                .build());

        // Nav bar buttons
        addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("< Back"),
                        button -> Minecraft.getInstance().setScreen(new PetWardrobeScreen()))
                .bounds(8, 5, 55, 18).build());
        // Goes to the kennel screen; the other two nav buttons both open the wardrobe screen.
        addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("My Pets"),
                        button -> Minecraft.getInstance().setScreen(new KennelScreen()))
                .bounds(68, 5, 55, 18).build());
        addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("Wardrobe"),
                        button -> Minecraft.getInstance().setScreen(new PetWardrobeScreen()))
                .bounds(128, 5, 60, 18).build());
    }

    @Override
    public void removed() {
        // Clearing highlightedSlot stops the render layer from highlighting a slot once the screen
        // is gone.
        super.removed();
        isOpen = false;
        com.norvizo.render.CosmeticRenderLayer.highlightedSlot = null;
    }

    private net.minecraft.client.gui.components.Button equipButton;
    private LivingEntity previewEntity;

    /**
     * Has three outcomes: start a purchase for an unowned item, unequip an item already in its
     * slot, or equip it, replacing whatever the slot held.
     */
    private void onEquipClicked(net.minecraft.client.gui.components.Button button) {
        if (selectedItem == null) return;

        com.norvizo.data.CosmeticOwnershipCache cache = Norvizo.getInstance().getOwnershipCache();

        // Unowned items go through the shop as product "unlock_" plus the item id; the button is
        // disabled and relabelled until the callback restores it.
        if (!cache.isOwned(selectedItem.id())) {
            equipButton.active = false;
            equipButton.setMessage(net.minecraft.network.chat.Component.literal("Purchasing..."));

            ShopPurchaseHelper.purchase(
                "unlock_" + selectedItem.id(), this,
                result -> {
                    updateEquipButton();
                    // On failure other than insufficient funds the result message replaces the
                    // label that updateEquipButton just set.
                    if (!result.success() && !result.insufficientFunds()) {
                        equipButton.setMessage(net.minecraft.network.chat.Component.literal(result.message()));
                    }
                }
            );
            // A purchase never equips; the player clicks again once ownership has updated.
            return;
        }

        com.norvizo.cosmetics.EquippedCosmetics equipped =
                Norvizo.getInstance().getStateManager().getEquippedCosmetics();

        // Clicking the equipped item toggles it off, matched by equals against what its own slot
        // holds.
        if (selectedItem.equals(equipped.getEquipped(selectedItem.type()))) {
            equipped.unequip(selectedItem.type());
            Norvizo.LOGGER.info("Unequipped: {}", selectedItem.displayName());
        } else {
            equipped.equip(selectedItem);
            Norvizo.LOGGER.info("Equipped: {}", selectedItem.displayName());
        }

        // Persists the change once the equip state is settled; the button then flips between Equip
        // and Unequip.
        Norvizo.getInstance().getStateManager().saveAndSync();
        updateEquipButton();
    }

    /**
     * Chooses among hidden, "Get (price treats)", "Unequip" and "Equip", and always re-enables the
     * button, which also ends the Purchasing state.
     */
    private void updateEquipButton() {
        if (selectedItem == null) {
            equipButton.visible = false;
            return;
        }
        equipButton.visible = true;
        com.norvizo.data.CosmeticOwnershipCache cache = Norvizo.getInstance().getOwnershipCache();
        boolean owned = cache.isOwned(selectedItem.id());
        com.norvizo.cosmetics.EquippedCosmetics equipped =
                Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        boolean isEquipped = selectedItem.equals(equipped.getEquipped(selectedItem.type()));
        equipButton.active = true;
        if (!owned)
            equipButton.setMessage(net.minecraft.network.chat.Component.literal("Get (" + selectedItem.priceTreats() + " treats)"));
        else
            equipButton.setMessage(net.minecraft.network.chat.Component.literal(isEquipped ? "Unequip" : "Equip"));
    }

    /**
     * Recreates every widget while keeping all fields, so tint, rotation, variant scroll and
     * selection survive unless the caller resets them.
     */
    private void rebuildLayout() {
        this.clearWidgets();
        this.init();
    }

    /**
     * Regions are tested in a fixed order and the first hit consumes the click; the geometry
     * repeats renderScreen's, so both must change together.
     */
    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(); double mouseY = event.y();
        int previewX = width - PREVIEW_WIDTH;
        // The appearance panel spans the centre column from 55 px above the bottom down to the
        // bottom.
        int appearY = height - 55;
        int appearX = SIDEBAR_WIDTH + 10;
        int appearW = previewX - appearX - 10;

        // Variant selection clicks
        boolean inCenterColumn = mouseX >= appearX && mouseX < previewX && mouseY >= appearY;
        // maxPerRow example: width 480 gives previewX 300, appearX 100, appearW 190, so (190 - 35)
        // / 39 = 3 buttons per row and 6 visible.
        if (event.button() == 0 && inCenterColumn && !availableVariants.isEmpty()) {
            int btnW = 36, btnH = 14, btnGap = 3;
            int startX = appearX + 30;
            int maxPerRow = Math.max(1, (appearW - 35) / (btnW + btnGap));
            int scrollVisible = maxPerRow * 2; // 2 rows visible

            // Scroll arrows if many variants
            if (availableVariants.size() > scrollVisible) {
                // Left arrow
                if (variantScrollOffset > 0 && mouseX >= startX - 14 && mouseX <= startX - 2 && mouseY >= appearY + 4 && mouseY <= appearY + 18) {
                    // Steps back one row, never below index 0; the hit box lies just left of the
                    // first button column.
                    variantScrollOffset = Math.max(0, variantScrollOffset - maxPerRow);
                    return true;
                }
                // Right arrow
                int arrowX = startX + maxPerRow * (btnW + btnGap);
                // Only active while entries remain past the visible window; the arrow sits right
                // after the last column.
                if (variantScrollOffset + scrollVisible < availableVariants.size() && mouseX >= arrowX && mouseX <= arrowX + 10 && mouseY >= appearY + 4 && mouseY <= appearY + 18) {
                    variantScrollOffset += maxPerRow;
                    return true;
                }
            }

            // Variant buttons fill row by row (index modulo maxPerRow gives the column), unlike
            // the item grid, which fills column by column.
            int startIdx = variantScrollOffset;
            int endIdx = Math.min(availableVariants.size(), startIdx + scrollVisible);
            for (int i = startIdx; i < endIdx; i++) {
                int localIdx = i - startIdx;
                int col = localIdx % maxPerRow;
                int row = localIdx / maxPerRow;
                int bx = startX + col * (btnW + btnGap);
                int by = appearY + row * (btnH + 2);
                if (mouseX >= bx && mouseX <= bx + btnW && mouseY >= by && mouseY <= by + btnH) {
                    com.norvizo.entity.PetVariantHelper.VariantInfo v = availableVariants.get(i);
                    // The choice is stored before it is applied, so it persists even when there is
                    // no preview entity.
                    Norvizo.getInstance().getStateManager().setVariantId(v.id());
                    Norvizo.LOGGER.info("Selected variant: {}", v.id());
                    // Apply to existing entity; respawn if the variant requires it
                    if (previewEntity != null) {
                        // applyVariant reports whether the change needs a respawn, and a respawn
                        // is only attempted with a loaded level.
                        boolean needsRespawn = com.norvizo.entity.PetVariantHelper.applyVariant(previewEntity, v.id());
                        if (needsRespawn && Minecraft.getInstance().level != null) {
                            Norvizo.getInstance().getSpawnHandler().respawnPet();
                        }
                    }
                    // Update preview
                    var newPet = Norvizo.getInstance().getSpawnHandler().getPetEntity();
                    // A respawn can replace the pet entity, so the preview is fetched again; if
                    // none is found the old one stays.
                    if (newPet == null) newPet = com.norvizo.entity.PetBehaviorManager.getManagedEntity();
                    if (newPet != null) previewEntity = newPet;
                    return true;
                }
            }
        }

        // Color tint toggle
        int varRows = availableVariants.isEmpty() ? 0 : Math.min(2, (int)Math.ceil(availableVariants.size() / (double)Math.max(1, (appearW - 35) / 39)));
        int tintY = appearY + 4 + varRows * 16 + (availableVariants.isEmpty() ? 0 : 6);
        int toggleX = appearX + 30;
        if (event.button() == 0 && inCenterColumn && mouseX >= toggleX && mouseX <= toggleX + 24 && mouseY >= tintY && mouseY <= tintY + 14) {
            // Turning off stores 0; turning on writes the current HSB values at once.
            tintEnabled = !tintEnabled;
            if (!tintEnabled) {
                Norvizo.getInstance().getStateManager().setTintColor(0);
            } else {
                applyTintColor();
            }
            return true;
        }

        // Color tint hue/sat dragging
        if (event.button() == 0 && inCenterColumn && tintEnabled) {
            // hueX matches mouseDragged's appearX + 60; with appearW 190 the bars are min(120,
            // 120) = 120 px wide.
            int hueX = toggleX + 30;
            int hueW = Math.min(appearW - 70, 120);
            if (mouseX >= hueX && mouseX <= hueX + hueW) {
                // The hue band covers tintY to tintY + 8 and is tested before the saturation band
                // below it.
                if (mouseY >= tintY && mouseY <= tintY + 8) {
                    activeTintSlider = 0;
                    // The fraction is clamped to 0..1; a click 30 px into a 120 px bar sets hue
                    // 0.25.
                    tintHue = (float) Math.max(0, Math.min(1, (mouseX - hueX) / hueW));
                    applyTintColor();
                    // activeTintSlider tells mouseDragged which value to keep updating until
                    // release.
                    setDragging(true);
                    return true;
                }
                int satBarY = tintY + 9;
                if (mouseY >= satBarY && mouseY <= satBarY + 6) {
                    activeTintSlider = 1;
                    tintSat = (float) Math.max(0, Math.min(1, (mouseX - hueX) / hueW));
                    applyTintColor();
                    setDragging(true);
                    return true;
                }
            }
        }

        // Pet slot click — select the item equipped in that slot
        if (event.button() == 0 && com.norvizo.render.CosmeticRenderLayer.highlightedSlot != null
                && mouseX >= previewX && mouseY >= 40 && mouseY <= 210) {
            // highlightedSlot comes from the previous frame's hover test, and only slots with an
            // equipped item can be highlighted.
            CosmeticType clickedSlot = com.norvizo.render.CosmeticRenderLayer.highlightedSlot;
            com.norvizo.cosmetics.EquippedCosmetics equippedClick =
                    Norvizo.getInstance().getStateManager().getEquippedCosmetics();
            CosmeticItem clickedItem = equippedClick.getEquipped(clickedSlot);
            // An empty slot falls through, so the same click starts a rotation drag instead.
            if (clickedItem != null) {
                // The category changes without resetting scroll; renderScreen clamps the offset to
                // the new category's range.
                activeCategory = clickedSlot;
                selectedItem = clickedItem;
                updateEquipButton();
                return true;
            }
        }

        // Start rotation drag on entity preview
        if (event.button() == 0 && mouseX >= previewX && mouseY >= 30 && mouseY <= 210) {
            // Any other left press in the preview panel between y 30 and 210 starts rotating the
            // preview.
            isDragging = true; dragLastX = mouseX; dragLastY = mouseY; setDragging(true); return true;
        }

        // Scrollbar click/drag for cosmetic grid
        if (event.button() == 0) {
            // Grid bounds match renderScreen: 10 px in from the sidebar and preview panel, rows
            // from y 50 to 70 px above the bottom.
            int gridX = SIDEBAR_WIDTH + 10;
            int gridRight = previewX - 10;
            int gridWidth = gridRight - gridX;
            int gridTop = 50;
            int gridBottom = height - 70;

            // The band from gridBottom + 2 to + 8 covers the 5 px bar drawn below the grid.
            if (cosmeticMaxScroll > 0 && mouseY >= gridBottom + 2 && mouseY <= gridBottom + 8
                    && mouseX >= gridX && mouseX <= gridRight) {
                draggingCosmeticScrollbar = true;
                updateScrollFromMouse(mouseX, gridX, gridWidth);
                return true;
            }

            // Item click selection (clip to grid bounds to prevent cross-panel clicks)
            if (mouseY >= gridTop && mouseY < gridBottom && mouseX >= gridX && mouseX <= gridRight) {
                // Column-major layout: height 400 gives (330 - 50) / 96 = 2 rows, so item 3 lands
                // in column 1, row 1.
                int maxRows = Math.max(1, (gridBottom - gridTop) / (ITEM_H + ITEM_SPACING));
                java.util.List<CosmeticItem> items = CosmeticRegistry.getByType(activeCategory);
                for (int i = 0; i < items.size(); i++) {
                    int col = i / maxRows; int row = i % maxRows;
                    // The horizontal scroll offset shifts every column left by the same amount.
                    int itemX = gridX + col * (ITEM_W + ITEM_SPACING) - cosmeticScrollOffset;
                    int itemY = gridTop + row * (ITEM_H + ITEM_SPACING);
                    if (mouseX >= itemX && mouseX <= itemX + ITEM_W && mouseY >= itemY && mouseY <= itemY + ITEM_H) {
                        selectedItem = items.get(i); updateEquipButton();
                        Norvizo.LOGGER.info("Selected cosmetic: {}", items.get(i).displayName());
                        return true;
                    }
                }
            }
        }
        // Clicks that no region above claims reach the widgets through the base screen.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Maps the pointer to the thumb centre: gridWidth 180 and max scroll 300 give thumbW 67 and
     * track 113, so a pointer 100 px in scrolls to (66.5 * 300) / 113 = 176.
     */
    private void updateScrollFromMouse(double mouseX, int gridX, int gridWidth) {
        if (cosmeticMaxScroll <= 0) return;
        int totalW = gridWidth + cosmeticMaxScroll;
        // Must match the thumb width in renderScreen, whose track width equals gridWidth.
        int thumbW = Math.max(20, gridWidth * gridWidth / totalW);
        int thumbRange = gridWidth - thumbW;
        // Returns without change when the thumb fills the whole track, which would otherwise
        // divide by zero.
        if (thumbRange <= 0) return;
        double relativeX = mouseX - gridX - thumbW / 2.0;
        int newScroll = (int)((relativeX * cosmeticMaxScroll) / thumbRange);
        cosmeticScrollOffset = Math.max(0, Math.min(cosmeticMaxScroll, newScroll));
    }

    @Override
    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        // Slider and scrollbar drags end on release of any button; only the end of a left-button
        // rotation drag consumes the event.
        activeTintSlider = -1;
        draggingCosmeticScrollbar = false;
        if (event.button() == 0 && isDragging) { isDragging = false; return true; }
        return super.mouseReleased(event);
    }

    /**
     * Checks scrollbar drag, then slider drag, then rotation, so only one of them acts per event.
     */
    @Override
    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double deltaX, double deltaY) {
        // Scrollbar dragging
        if (draggingCosmeticScrollbar) {
            int gridX = SIDEBAR_WIDTH + 10;
            int gridRight = width - PREVIEW_WIDTH - 10;
            int gridWidth = gridRight - gridX;
            updateScrollFromMouse(event.x(), gridX, gridWidth);
            return true;
        }

        // Tint slider dragging
        if (activeTintSlider >= 0) {
            int previewX = width - PREVIEW_WIDTH;
            int appearX = SIDEBAR_WIDTH + 10;
            int appearW = previewX - appearX - 10;
            // Must equal toggleX + 30 as used in mouseClicked and renderScreen, or the slider
            // would jump on the first drag event.
            int hueX = appearX + 30 + 30; // appearX + 30(label) + 30(toggle)
            int hueW = Math.min(appearW - 70, 120);
            // Dragging past either end pins the value to 0 or 1.
            float v = (float) Math.max(0, Math.min(1, (event.x() - hueX) / hueW));
            if (activeTintSlider == 0) tintHue = v;
            else if (activeTintSlider == 1) tintSat = v;
            applyTintColor();
            return true;
        }

        // Rotation dragging
        if (isDragging && event.button() == 0) {
            // A 50 px drag to the right adds 40 to rotationYaw; vertical movement feeds pitch the
            // same way.
            rotationYaw += (float)(event.x() - dragLastX) * 0.8f;
            rotationPitch += (float)(event.y() - dragLastY) * 0.8f;
            dragLastX = event.x(); dragLastY = event.y(); return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * Forcing alpha to 0xFF means any enabled tint, even pure black 0xFF000000, is nonzero, so
     * init on reopen always treats it as on; hue 0, saturation 1, brightness 1 gives 0xFFFF0000.
     */
    private void applyTintColor() {
        int rgb = java.awt.Color.HSBtoRGB(tintHue, tintSat, tintBri);
        int argb = 0xFF000000 | (rgb & 0xFFFFFF);
        Norvizo.getInstance().getStateManager().setTintColor(argb);
    }

    @Override
    public void renderScreen(com.norvizo.compat.DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Draws backgrounds first, then preview, grid, info and appearance panel, then widgets,
        // then tooltips, so tooltips appear above everything.
        g.fill(0, 0, width, height, 0xE0101010);

        // Top nav bar
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, net.minecraft.network.chat.Component.literal("Pet Cosmetics"), width / 2, 9, 0xFFFFFFFF);

        // Sidebar
        g.fill(0, 28, SIDEBAR_WIDTH, height, 0xFF151515);
        g.fill(SIDEBAR_WIDTH, 28, SIDEBAR_WIDTH + 1, height, 0xFF2A2A2A);
        g.text(font, net.minecraft.network.chat.Component.literal("Slots"), 8, 30, 0xFF888888);

        // Right: preview panel
        int previewX = width - PREVIEW_WIDTH;
        g.fill(previewX, 28, width, height, 0xFF151515);
        g.fill(previewX, 28, previewX + 1, height, 0xFF2A2A2A);

        if (previewEntity != null) {
            // The preview fills the panel 15 px in from each side between y 40 and 210.
            EntityPreviewRenderer.renderEntityWithRotation(g,
                    previewX + 15, 40, previewX + PREVIEW_WIDTH - 15, 210, 40,
                    rotationYaw, rotationPitch, previewEntity);
        }

        // Detect pet slot hover in right panel for tooltip
        com.norvizo.cosmetics.EquippedCosmetics equippedRef = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        CosmeticType hoveredCosmeticSlot = null;
        // Each equipped slot has a circular hot zone on the preview's centre line; an entity 0.6
        // tall gives scaledH 24, feet at y 155, the hat zone at y 131 and the boots zone at y 153.
        if (previewEntity != null && mouseX >= previewX + 15 && mouseX <= previewX + PREVIEW_WIDTH - 15 && mouseY >= 40 && mouseY <= 210) {
            int pcx = previewX + PREVIEW_WIDTH / 2;
            int previewMidY = 125;
            int entityFeetY = previewMidY + 30;
            // Uses the same factor 40 that was passed to the preview renderer above.
            float scaledH = previewEntity.getBbHeight() * 40f;
            // The three arrays run in parallel by index, so adding a slot means extending all
            // three.
            CosmeticType[] zoneTypes = {CosmeticType.HAT, CosmeticType.GLASSES, CosmeticType.COLLAR, CosmeticType.CAPE, CosmeticType.BACK_ITEM, CosmeticType.WEAPON, CosmeticType.BOOTS};
            float[] zoneYFracs = {0.00f, 0.10f, 0.20f, 0.35f, 0.30f, 0.55f, 0.95f};
            int[] zoneRadii = {20, 16, 14, 16, 14, 16, 14};
            float bestDist = Float.MAX_VALUE;
            for (int zi = 0; zi < zoneTypes.length; zi++) {
                if (equippedRef.getEquipped(zoneTypes[zi]) == null) continue;
                int zoneY = (int)(entityFeetY - scaledH * (1.0f - zoneYFracs[zi]));
                float dist = (float) Math.sqrt(Math.pow(mouseX - pcx, 2) + Math.pow(mouseY - zoneY, 2));
                // The nearest zone within its radius wins; on an exact tie the earlier zone in the
                // array is kept.
                if (dist < zoneRadii[zi] && dist < bestDist) {
                    bestDist = dist;
                    hoveredCosmeticSlot = zoneTypes[zi];
                }
            }
        }
        lastHoveredSlot = hoveredCosmeticSlot;
        // Share the hovered slot with the render layer
        com.norvizo.render.CosmeticRenderLayer.highlightedSlot = hoveredCosmeticSlot;

        // Center: Item grid
        int gridX = SIDEBAR_WIDTH + 10;
        String catName = activeCategory.getDisplayName();
        // Adds an s unless the name already ends in one, so "Hat" becomes "Hats" and "Glasses"
        // stays.
        String plural = catName.endsWith("s") ? catName : catName + "s";
        g.text(font, net.minecraft.network.chat.Component.literal(plural), gridX, 35, 0xFFFFFFFF);

        java.util.List<CosmeticItem> items = CosmeticRegistry.getByType(activeCategory);
        int gridRight = previewX - 10;
        int gridTop = 50;
        int gridBottom = height - 70;
        int gridWidth = gridRight - gridX;
        int maxRows = Math.max(1, (gridBottom - gridTop) / (ITEM_H + ITEM_SPACING));

        // Ceiling division: 5 items in 2 rows need 3 columns, 288 px wide, so a 180 px grid gets a
        // max scroll of 108.
        int totalCols = (items.size() + maxRows - 1) / maxRows;
        int totalContentWidth = totalCols * (ITEM_W + ITEM_SPACING);
        cosmeticMaxScroll = Math.max(0, totalContentWidth - gridWidth);
        // Re-clamped every frame because a category change or resize can shrink the range below
        // the current offset.
        cosmeticScrollOffset = Math.max(0, Math.min(cosmeticScrollOffset, cosmeticMaxScroll));

        // Clips cells that are partly scrolled outside the grid.
        g.enableScissor(gridX, gridTop, gridRight, gridBottom);

        com.norvizo.cosmetics.EquippedCosmetics equipped = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        com.norvizo.data.CosmeticOwnershipCache ownershipCache = Norvizo.getInstance().getOwnershipCache();

        for (int i = 0; i < items.size(); i++) {
            CosmeticItem item = items.get(i);
            int col = i / maxRows; int row = i % maxRows;
            int itemX = gridX + col * (ITEM_W + ITEM_SPACING) - cosmeticScrollOffset;
            int itemY = gridTop + row * (ITEM_H + ITEM_SPACING);

            boolean isEquipped = item.equals(equipped.getEquipped(item.type()));
            boolean isSelected = item.equals(selectedItem);
            // The extra grid check stops clipped, invisible parts of a cell from counting as
            // hovered.
            boolean isHovered = mouseX >= itemX && mouseX <= itemX + ITEM_W && mouseY >= itemY && mouseY <= itemY + ITEM_H
                    && mouseY >= gridTop && mouseY < gridBottom;
            boolean isOwned = ownershipCache.isOwned(item.id());

            // Cells wholly outside the grid are skipped before any drawing.
            if (itemX + ITEM_W < gridX || itemX > gridRight) continue;

            int bgColor;
            // Unowned styling takes priority; among owned items equipped beats selected, which
            // beats hovered.
            if (!isOwned) bgColor = isSelected ? 0xFF2A2233 : isHovered ? 0xFF221E28 : 0xFF1A1820;
            else if (isEquipped) bgColor = 0xFF224422;
            else if (isSelected) bgColor = 0xFF333355;
            else if (isHovered) bgColor = 0xFF2A2A3A;
            else bgColor = 0xFF1E1E1E;
            g.fill(itemX, itemY, itemX + ITEM_W, itemY + ITEM_H, bgColor);

            int borderColor;
            if (!isOwned) borderColor = isSelected ? 0xFF554466 : 0xFF2A2A33;
            else if (isEquipped) borderColor = 0xFF44FF44;
            else if (isSelected) borderColor = 0xFF6666FF;
            else borderColor = 0xFF333333;
            g.outline(itemX, itemY, ITEM_W, ITEM_H, borderColor);

            int previewH = 60;
            LivingEntity mannequin = cosmeticMannequins.get(item.id());
            // Trail items and items without a mannequin fall back to a badge in the item's colour.
            if (mannequin != null && item.type() != CosmeticType.TRAIL) {
                // Slowly rotate preview to show 3D model
                float yaw = 205f + (System.currentTimeMillis() / 17L % 360);
                EntityPreviewRenderer.renderEntityWithRotation(g,
                        itemX + 4, itemY + 2, itemX + ITEM_W - 4, itemY + previewH + 4, 22,
                        yaw, -5f, mannequin);
            } else {
                int badgeW = ITEM_W - 8; int badgeH = previewH - 4;
                int badgeX = itemX + 4; int badgeY = itemY + 3;
                int c = item.color();
                g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, c);
                g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 1, 0x44FFFFFF);
                g.fill(badgeX, badgeY + badgeH - 1, badgeX + badgeW, badgeY + badgeH, 0x44000000);
                // The badge shows the display name's first character upper-cased.
                String initial = item.displayName().substring(0, 1).toUpperCase();
                g.centeredText(font, net.minecraft.network.chat.Component.literal(initial), badgeX + badgeW / 2, badgeY + badgeH / 2 - 4, 0xEEFFFFFF);
            }

            String shortName = item.displayName();
            // Drops one character at a time until name plus ".." fits in 84 px, keeping at least
            // three characters.
            if (font.width(shortName) > ITEM_W - 6) {
                while (shortName.length() > 3 && font.width(shortName + "..") > ITEM_W - 6) shortName = shortName.substring(0, shortName.length() - 1);
                shortName += "..";
            }
            g.centeredText(font, net.minecraft.network.chat.Component.literal(shortName), itemX + ITEM_W / 2, itemY + previewH + 4, 0xFFCCCCCC);

            // The registry supplies the effective tier, and FREE items get no label.
            CosmeticItem.CosmeticTier effectiveTier = CosmeticRegistry.getEffectiveTier(item);
            if (effectiveTier != CosmeticItem.CosmeticTier.FREE) {
                g.text(font, net.minecraft.network.chat.Component.literal(effectiveTier.getLabel()), itemX + 2, itemY + 2, effectiveTier.getColor());
            }

            // Unowned cells show a lock mark with the price and darken all but the bottom 14 px so
            // the price stays readable; owned items read "Owned" when priced and "Free" otherwise.
            if (!isOwned) {
                String lockText = "\u26BF " + item.priceTreats();
                g.centeredText(font, net.minecraft.network.chat.Component.literal(lockText), itemX + ITEM_W / 2, itemY + ITEM_H - 12, 0xFFFF6666);
                g.fill(itemX + 1, itemY + 1, itemX + ITEM_W - 1, itemY + ITEM_H - 14, 0x55000000);
            } else if (item.priceTreats() > 0) {
                g.centeredText(font, net.minecraft.network.chat.Component.literal("Owned"), itemX + ITEM_W / 2, itemY + ITEM_H - 12, 0xFF44BB44);
            } else {
                // Show "Free" label for free cosmetics
                g.centeredText(font, net.minecraft.network.chat.Component.literal("Free"), itemX + ITEM_W / 2, itemY + ITEM_H - 12, 0xFF44BB44);
            }

            // A green E in the top-right corner marks the item currently equipped in its slot.
            if (isEquipped) g.text(font, net.minecraft.network.chat.Component.literal("E"), itemX + ITEM_W - 8, itemY + 2, 0xFF44FF44);
        }

        g.disableScissor();

        // Scrollbar for cosmetic grid
        if (cosmeticMaxScroll > 0) {
            // The bar sits 2 px below the grid and is 5 px tall, inside the click band
            // mouseClicked checks.
            int sbX = gridX; int sbY = gridBottom + 2; int sbW = gridWidth; int sbH = 5;
            g.fill(sbX, sbY, sbX + sbW, sbY + sbH, 0x88000000);
            int totalW = gridWidth + cosmeticMaxScroll;
            int thumbW = Math.max(20, sbW * gridWidth / totalW);
            int thumbRange = sbW - thumbW;
            // The long cast keeps the product from overflowing, and cosmeticMaxScroll is above 0
            // here, so the division is defined.
            int thumbX = sbX + (int)((long) thumbRange * cosmeticScrollOffset / cosmeticMaxScroll);
            g.fill(thumbX, sbY, thumbX + thumbW, sbY + sbH, 0xFF44AAFF);
        }

        // Selected item info
        if (selectedItem != null) {
            // Info starts just under the preview box, which ends at y 210.
            int infoY = 218;
            g.centeredText(font, net.minecraft.network.chat.Component.literal(selectedItem.displayName()), previewX + PREVIEW_WIDTH / 2, infoY, 0xFFFFFFFF);
            infoY += 14;
            CosmeticItem.CosmeticTier selTier = CosmeticRegistry.getEffectiveTier(selectedItem);
            g.centeredText(font, net.minecraft.network.chat.Component.literal(selTier.getLabel()), previewX + PREVIEW_WIDTH / 2, infoY, selTier.getColor());
            infoY += 16;
            // Description lines stop 38 px above the bottom so they don't run into the equip row.
            int maxInfoY = height - 38;
            for (var line : font.split(net.minecraft.network.chat.Component.literal(selectedItem.description()), PREVIEW_WIDTH - 30)) {
                if (infoY > maxInfoY) break;
                g.text(font, line, previewX + 15, infoY, 0xFF999999);
                infoY += 11;
            }
        }

        // --- Variant selector & tint (below item grid) ---
        int appearY = height - 55;
        int appearX = SIDEBAR_WIDTH + 10;
        int appearW = previewX - appearX - 10;
        // One background covers both the variant row and the tint controls.
        g.fill(appearX - 5, appearY - 12, appearX + appearW + 5, height - 5, 0xFF151515);
        g.text(font, net.minecraft.network.chat.Component.literal("Appearance"), appearX, appearY - 10, 0xFFCCCCCC);

        // Variant buttons (two rows, scrollable)
        if (!availableVariants.isEmpty()) {
            g.text(font, net.minecraft.network.chat.Component.literal("Skin:"), appearX, appearY + 2, 0xFF888888);
            String currentVariant = Norvizo.getInstance().getStateManager().getVariantId();
            int btnW = 36, btnH = 14, btnGap = 3;
            int startX = appearX + 30;
            // Same row math as mouseClicked, so drawn buttons and hit boxes line up.
            int maxPerRow = Math.max(1, (appearW - 35) / (btnW + btnGap));
            int scrollVisible = maxPerRow * 2;

            int startIdx = variantScrollOffset;
            int endIdx = Math.min(availableVariants.size(), startIdx + scrollVisible);

            // Scroll arrows if many variants
            if (availableVariants.size() > scrollVisible) {
                if (variantScrollOffset > 0) {
                    // Drawn at startX - 10, inside the left arrow's hit box from startX - 14 to
                    // startX - 2.
                    g.text(font, net.minecraft.network.chat.Component.literal("<"), startX - 10, appearY + 8, 0xFFAAAAFF);
                }
                if (endIdx < availableVariants.size()) {
                    int arrowX = startX + maxPerRow * (btnW + btnGap);
                    g.text(font, net.minecraft.network.chat.Component.literal(">"), arrowX, appearY + 8, 0xFFAAAAFF);
                }
            }

            for (int i = startIdx; i < endIdx; i++) {
                int localIdx = i - startIdx;
                int col = localIdx % maxPerRow; int row = localIdx / maxPerRow;
                com.norvizo.entity.PetVariantHelper.VariantInfo v = availableVariants.get(i);
                boolean isCurrent = v.id().equals(currentVariant);
                int bx = startX + col * (btnW + btnGap);
                int by = appearY + row * (btnH + 2);
                int btnColor = isCurrent ? 0xFF44AA44 : 0xFF2A2A2A;
                int borderColor = isCurrent ? 0xFF66FF66 : 0xFF444444;
                g.fill(bx, by, bx + btnW, by + btnH, btnColor);
                g.outline(bx, by, btnW, btnH, borderColor);
                String shortName = v.displayName();
                // Names longer than five characters keep four plus "..", so "Spotted" shows as
                // "Spot..".
                if (shortName.length() > 5) shortName = shortName.substring(0, 4) + "..";
                g.centeredText(font, net.minecraft.network.chat.Component.literal(shortName), bx + btnW / 2, by + 3, 0xFFFFFFFF);
            }
        }

        // Color tint toggle — position depends on number of variant rows
        int varRows = availableVariants.isEmpty() ? 0 : Math.min(2, (int)Math.ceil(availableVariants.size() / (double)Math.max(1, (appearW - 35) / 39)));
        int tintY = appearY + 4 + varRows * 16 + (availableVariants.isEmpty() ? 0 : 6);
        g.text(font, net.minecraft.network.chat.Component.literal("Tint:"), appearX, tintY + 3, 0xFF888888);
        String tintLabel = tintEnabled ? "ON" : "OFF";
        int toggleX = appearX + 30;
        g.fill(toggleX, tintY, toggleX + 24, tintY + 14, tintEnabled ? 0xFF336633 : 0xFF333333);
        g.outline(toggleX, tintY, 24, 14, tintEnabled ? 0xFF44FF44 : 0xFF555555);
        g.centeredText(font, net.minecraft.network.chat.Component.literal(tintLabel), toggleX + 12, tintY + 3, 0xFFFFFFFF);

        // Hue slider
        if (tintEnabled) {
            int hueX = toggleX + 30;
            int hueW = Math.min(appearW - 70, 120);
            // Hue bar
            for (int px = 0; px < hueW; px++) {
                float h = (float) px / hueW;
                int c = java.awt.Color.HSBtoRGB(h, 0.8f, 1.0f);
                g.fill(hueX + px, tintY + 1, hueX + px + 1, tintY + 7, c | 0xFF000000);
            }
            // Handles sit at the value's fraction of the bar width, e.g. hue 0.5 on a 120 px bar
            // is 60 px in.
            int hueHandle = hueX + (int)(tintHue * hueW);
            g.fill(hueHandle - 1, tintY, hueHandle + 1, tintY + 8, 0xFFFFFFFF);

            // Saturation bar
            int satBarY = tintY + 9;
            // The saturation bar uses the current hue and brightness, so it updates as the hue
            // changes.
            for (int px = 0; px < hueW; px++) {
                float s = (float) px / hueW;
                int c = java.awt.Color.HSBtoRGB(tintHue, s, tintBri);
                g.fill(hueX + px, satBarY, hueX + px + 1, satBarY + 5, c | 0xFF000000);
            }
            int satHandle = hueX + (int)(tintSat * hueW);
            g.fill(satHandle - 1, satBarY - 1, satHandle + 1, satBarY + 6, 0xFFFFFFFF);

            // Color preview swatch
            int previewColor = java.awt.Color.HSBtoRGB(tintHue, tintSat, tintBri);
            int swatchX = hueX + hueW + 5;
            g.fill(swatchX, tintY, swatchX + 14, tintY + 14, previewColor | 0xFF000000);
            g.outline(swatchX, tintY, 14, 14, 0xFFFFFFFF);
        }

        // Widgets are drawn after every panel background so buttons sit on top, followed by the
        // top bar.
        super.callSuper(g, mouseX, mouseY, partialTick);
        TopBarRenderer.render(g, this.font, this.width);

        // Tooltip for hovered pet slot (rendered after combined background for visibility)
        if (lastHoveredSlot != null) {
            com.norvizo.cosmetics.EquippedCosmetics eqTip = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
            CosmeticItem hItem = eqTip.getEquipped(lastHoveredSlot);
            if (hItem != null) {
                String tip = lastHoveredSlot.getDisplayName() + ": " + hItem.displayName();
                int tipW = font.width(tip) + 10;
                int tipX = mouseX + 10; int tipY = mouseY - 16;
                // The tooltip flips to the left of the pointer if it would pass the right edge,
                // and below it if it would pass the top.
                if (tipX + tipW > this.width) tipX = mouseX - tipW - 4;
                if (tipY < 0) tipY = mouseY + 8;
                g.fill(tipX - 3, tipY - 3, tipX + tipW, tipY + 13, 0xF0111111);
                g.outline(tipX - 3, tipY - 3, tipW + 3, 16, 0xFF888888);
                g.text(font, net.minecraft.network.chat.Component.literal(tip), tipX, tipY, 0xFFFFFFFF);
            }
        }

        CosmeticItem hoveredItem = getHoveredItem(mouseX, mouseY);
        // No tooltip for the selected item, whose name already heads the info panel.
        if (hoveredItem != null && !hoveredItem.equals(selectedItem)) {
            String tip = hoveredItem.displayName(); int tipWidth = font.width(tip) + 8;
            int tipX = mouseX + 8; int tipY = mouseY - 12;
            g.fill(tipX - 2, tipY - 2, tipX + tipWidth, tipY + 12, 0xEE222222);
            g.outline(tipX - 2, tipY - 2, tipWidth + 2, 14, 0xFF555555);
            g.text(font, net.minecraft.network.chat.Component.literal(tip), tipX + 2, tipY, 0xFFFFFFFF);
        }
    }

    /**
     * Repeats the click-selection math, returning null outside the grid and otherwise the first
     * cell whose inclusive bounds hold the pointer.
     */
    private CosmeticItem getHoveredItem(int mouseX, int mouseY) {
        int gridX = SIDEBAR_WIDTH + 10;
        int gridRight = width - PREVIEW_WIDTH - 10;
        int gridTop = 50; int gridBottom = height - 70;
        if (mouseY < gridTop || mouseY >= gridBottom || mouseX < gridX || mouseX > gridRight) return null;
        int maxRows = Math.max(1, (gridBottom - gridTop) / (ITEM_H + ITEM_SPACING));
        java.util.List<CosmeticItem> items = CosmeticRegistry.getByType(activeCategory);
        for (int i = 0; i < items.size(); i++) {
            int col = i / maxRows; int row = i % maxRows;
            int itemX = gridX + col * (ITEM_W + ITEM_SPACING) - cosmeticScrollOffset;
            int itemY = gridTop + row * (ITEM_H + ITEM_SPACING);
            if (mouseX >= itemX && mouseX <= itemX + ITEM_W && mouseY >= itemY && mouseY <= itemY + ITEM_H) return items.get(i);
        }
        return null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int previewX = width - PREVIEW_WIDTH;
        // Scrolls anywhere left of the preview panel, sidebar included, at 30 px per wheel step;
        // wheel up moves toward the first column.
        if (mouseX < previewX && cosmeticMaxScroll > 0) {
            cosmeticScrollOffset -= (int)(scrollY * 30);
            cosmeticScrollOffset = Math.max(0, Math.min(cosmeticMaxScroll, cosmeticScrollOffset));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void tick() {
        super.tick();
        // Refresh the equip button when the ownership version changes
        int currentVersion = Norvizo.getInstance().getOwnershipCache().getVersion();
        // A version change, such as after a purchase, relabels the equip button without waiting
        // for a click.
        if (currentVersion != lastOwnershipVersion) {
            lastOwnershipVersion = currentVersion;
            updateEquipButton();
        }
    }

    /**
     * Returns false so the game keeps running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
