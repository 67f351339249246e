/*
 * Shows every pet type as a scrollable grid of cards between a navigation sidebar and a preview
 * panel, where the viewed type is drawn as a drag-rotatable, scroll-zoomable entity along with its
 * description, the configured traits and a Select button. Clicking a card changes only
 * viewingType; the Select button then resummons, buys, adopts or opens the kennel, depending on
 * ownership and slots. Card positions are fixed when init runs, so grid scrolling, scrollbar
 * clicks and a changed ownership-cache version seen in tick all call rebuildWidgets to lay the
 * screen out again. The ownership cache and the config are read on each call, and the lock state
 * from isPetTierUnlocked drives the card, the button label and the tier line alike.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.data.CosmeticOwnershipCache;
import com.norvizo.kennel.KennelManager;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;

public class PetWardrobeScreen extends PetScreen {

    /**
     * Width of the left menu strip: the grid starts 8px right of it, and mouse-wheel events left
     * of it fall through to the parent.
     */
    private static final int SIDEBAR_WIDTH = 90;
    /**
     * The preview panel occupies this many pixels at the right edge; panelLeft is recomputed as
     * width minus this in init, render and both mouse handlers, so all of them agree on the
     * layout.
     */
    private static final int PREVIEW_WIDTH = 180;

    /**
     * Only holds cards whose row was on screen at the last init; it is cleared and refilled on
     * every rebuild.
     */
    private final List<PetCardWidget> petCards = new ArrayList<>();
    /**
     * Reloaded from config on every init, while viewingType keeps its value across rebuilds, so
     * scrolling the grid does not change which pet is previewed.
     */
    private PetType selectedType;
    private PetType viewingType;
    private LivingEntity previewEntity;
    private Button selectButton;

    // Camera + drag
    private boolean isDragging = false;
    private float rotationYaw = 0;
    private float rotationPitch = 0;
    private double dragLastX, dragLastY;
    /**
     * Clamped to 15..80 by mouseScrolled and passed straight to the entity renderer.
     */
    private int zoomLevel = 40;

    /**
     * Polled each frame against the config; starting at false means a screen opened in baby mode
     * rebuilds the preview once on its first frame.
     */
    private boolean lastBabyMode = false;
    /**
     * The -1 sentinel makes only the first init force a cache refresh; later inits from
     * rebuildWidgets just record the current version.
     */
    private int lastOwnershipVersion = -1;
    /**
     * Written during render and read by mouseClicked; rerollBtnY stays 0 until a frame has drawn
     * the traits section, and the click test requires it to be above 0.
     */
    private int rerollBtnX, rerollBtnY;
    /**
     * Set in init and shared by render (entity bounds) and mouseClicked (drag hit area).
     */
    private int previewX1, previewY1, previewX2, previewY2;

    // Grid scrolling
    private int scrollOffset = 0;
    /**
     * Pixels the grid may scroll, computed in init; 0 means the grid fits and no scrollbar is
     * drawn or hit-tested.
     */
    private int maxScroll = 0;

    public PetWardrobeScreen() {
        super(Component.translatable("norvizo.wardrobe.title"));
    }

    @Override
    protected void init() {
        super.init();
        // Refreshing only on the first init avoids a refresh on every scroll, since scrolling
        // re-runs init.
        if (lastOwnershipVersion == -1) {
            Norvizo.getInstance().getOwnershipCache().refresh();
        }
        lastOwnershipVersion = Norvizo.getInstance().getOwnershipCache().getVersion();

        NorvizoConfig config = Norvizo.getInstance().getConfig();
        this.selectedType = config.getSelectedPetType();
        // Keeps an earlier viewed type across rebuilds; otherwise starts on the summoned pet, or
        // CAT when none is summoned.
        if (viewingType == null) viewingType = selectedType != null ? selectedType : PetType.CAT;

        // Preview panel layout
        int panelRight = width;
        // With width 480, panelLeft is 300 and the preview box spans x 315..465 and y 60 to
        // height-150.
        int panelLeft = panelRight - PREVIEW_WIDTH;
        previewX1 = panelLeft + 15; previewY1 = 60;
        previewX2 = panelRight - 15; previewY2 = height - 150;

        // Sidebar
        int sidebarX = 8;
        int sy = 40;
        // Buttons are 20px tall with a 2px gap, so the nine menu entries run from y 40 down to 40
        // + 8*22 + 20 = 236.
        int sbw = 74, sbh = 20, gap = 2; int step = sbh + gap;
        boolean hasSummonedPet = Norvizo.getInstance().getConfig().getSelectedPetType() != null;
        Button interactBtn = Button.builder(Component.literal("Interact"),
                btn -> {
                    // The config is checked again on click, because the selection can change while
                    // the screen stays open without active being recomputed.
                    if (Norvizo.getInstance().getConfig().getSelectedPetType() != null)
                        Minecraft.getInstance().setScreen(new TamagotchiScreen());
                }).bounds(8, 5, 55, 18).build();
        interactBtn.active = hasSummonedPet;
        this.addRenderableWidget(interactBtn);
        // Empty action because this button stands for the screen already shown.
        this.addRenderableWidget(Button.builder(Component.literal("Pets"),
                btn -> {}).bounds(sidebarX, sy, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("My Pets"),
                btn -> Minecraft.getInstance().setScreen(new KennelScreen())).bounds(sidebarX, sy + step, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cosmetics"),
                btn -> Minecraft.getInstance().setScreen(new CosmeticsScreen())).bounds(sidebarX, sy + step * 2, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Food"),
                btn -> Minecraft.getInstance().setScreen(new FoodScreen())).bounds(sidebarX, sy + step * 3, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Abilities"),
                btn -> Minecraft.getInstance().setScreen(new AbilitiesScreen())).bounds(sidebarX, sy + step * 4, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Emotes"),
                btn -> Minecraft.getInstance().setScreen(new EmotesScreen())).bounds(sidebarX, sy + step * 5, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Chat"),
                btn -> Minecraft.getInstance().setScreen(new PetChatScreen())).bounds(sidebarX, sy + step * 6, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Shop"),
                btn -> Minecraft.getInstance().setScreen(new ShopScreen())).bounds(sidebarX, sy + step * 7, sbw, sbh).build());
        this.addRenderableWidget(Button.builder(Component.literal("Settings"),
                btn -> Minecraft.getInstance().setScreen(new SettingsScreen())).bounds(sidebarX, sy + step * 8, sbw, sbh).build());

        // Close
        this.addRenderableWidget(Button.builder(Component.literal("Close"),
                btn -> onClose()).bounds(8, height - 28, 74, 20).build());

        // Account button
        this.addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        // Pet card grid with scroll
        int gridX = SIDEBAR_WIDTH + 8;
        int gridY = 40;
        int cardGap = 6;
        int gridRight = panelLeft - 8;
        int availWidth = gridRight - gridX;
        // For example, at width 480 the grid runs from 98 to 292, so availWidth is 194 and cols is
        // 194 divided by card width plus 6, never below 1.
        int cols = Math.max(1, availWidth / (PetCardWidget.getCardWidth() + cardGap));
        int cardH = PetCardWidget.getCardHeight() + cardGap;

        petCards.clear();
        PetType[] types = PetType.values();
        // Ceiling division: 10 types in 3 columns give 4 rows.
        int totalRows = (types.length + cols - 1) / cols;
        int totalGridHeight = totalRows * cardH;
        // Matches the height-50 used for the scrollbar thumb in render; when the grid is shorter
        // than this, maxScroll is 0.
        int visibleHeight = height - gridY - 10;
        maxScroll = Math.max(0, totalGridHeight - visibleHeight);

        for (int i = 0; i < types.length; i++) {
            PetType type = types[i];
            int col = i % cols;
            int row = i / cols;
            int cx = gridX + col * (PetCardWidget.getCardWidth() + cardGap);
            int cy = gridY + row * cardH - scrollOffset;
            // Cards are created only if some part lies between y 30 and the screen bottom, so rows
            // scrolled fully out of view get no widget and no click handling.
            if (cy + PetCardWidget.getCardHeight() > gridY - 10 && cy < height) {
                boolean locked = !isPetTierUnlocked(type);
                // The highlight at build time marks the summoned type, not the viewed one, so a
                // rebuild moves the highlight back to the current pet.
                PetCardWidget card = new PetCardWidget(cx, cy, type, type == selectedType, locked, this::onPetCardClicked);
                petCards.add(card);
                this.addRenderableWidget(card);
            }
        }

        // Select button
        selectButton = Button.builder(Component.literal("Select"), this::onSelectClicked)
                .bounds(panelLeft + 15, height - 35, PREVIEW_WIDTH - 30, 20).build();
        this.addRenderableWidget(selectButton);

        // Must follow creation of selectButton, because updateSelectButton writes to it.
        updatePreviewEntity();
        updateSelectButton();
    }

    private void onPetCardClicked(PetType type) {
        viewingType = type;
        // Moves the highlight to the viewed card, but only among cards built at the last init.
        for (PetCardWidget card : petCards) card.setSelected(card.getPetType() == type);
        // Rotation restarts for each new pet while the zoom level is kept.
        rotationYaw = 0; rotationPitch = 0;
        updatePreviewEntity();
        updateSelectButton();
    }

    private void onSelectClicked(Button button) {
        if (viewingType == null) return;
        // Clicking on the already summoned type respawns it and closes the screen rather than
        // adopting a duplicate.
        if (viewingType == selectedType) {
            Norvizo.getInstance().getSpawnHandler().respawnPet();
            onClose();
            return;
        }
        // Check if pet is unlocked
        if (!isPetTierUnlocked(viewingType)) {
            // Try to purchase via shop
            purchasePet(viewingType);
            return;
        }
        // Has slot → adopt directly
        NorvizoConfig cfg = Norvizo.getInstance().getConfig();
        KennelManager km = cfg.getKennelManager();
        // Adoption carries the traits stored in config; the baby flag is passed only when baby
        // mode is on and the type supports babies.
        if (km.hasEmptySlot()) {
            List<PetTrait> traits = cfg.getPetTraits();
            boolean baby = cfg.isBabyMode() && viewingType.supportsBaby();
            Minecraft.getInstance().setScreen(new AdoptScreen(viewingType, traits, baby));
            return;
        }
        // Full → open kennel picker
        Minecraft.getInstance().setScreen(new KennelScreen(true));
    }

    /**
     * Purchase a pet from the shop.
     */
    private void purchasePet(PetType type) {
        // Disable the button while the purchase runs
        selectButton.active = false;
        // The callback restores the label and active state through updateSelectButton, then
        // overwrites the label only for failures other than insufficient funds.
        selectButton.setMessage(Component.literal("Purchasing..."));

        // The shop item id is the pet type's id prefixed with "unlock_".
        String shopId = "unlock_" + type.getId();
        ShopPurchaseHelper.purchase(shopId, this, result -> {
            updateSelectButton();
            if (result.success()) {
                // Ownership cache refreshes — rebuild will happen when tick detects version change
            } else if (result.insufficientFunds()) {
                // No error text for insufficient funds
            } else {
                selectButton.setMessage(Component.literal(result.message()));
            }
        });
    }

    /**
     * Check if a pet's tier is currently unlocked for the player.
     */
    private boolean isPetTierUnlocked(PetType type) {
        // FREE pets skip the cache entirely, so they are never locked even before ownership data
        // loads.
        if (type.getTier() == PetType.PetTier.FREE) return true;

        CosmeticOwnershipCache ownershipCache = Norvizo.getInstance().getOwnershipCache();
        // Nothing appears locked until the cache loads, so early clicks take the adopt path rather
        // than the purchase path.
        if (!ownershipCache.isLoaded()) return true; // cache not loaded = unlock all
        // Owning the pet's own id unlocks it whatever its tier, which is the only way INDIVIDUAL
        // pets unlock.
        if (ownershipCache.isOwned(type.getId())) return true;

        // Lowercased so tier names match in any case; a premium user also passes PLUS checks.
        String userTier = ownershipCache.getUserTier().toLowerCase();
        return switch (type.getTier()) {
            case FREE -> true;
            case PLUS -> userTier.equals("plus") || userTier.equals("premium");
            case PREMIUM -> userTier.equals("premium");
            case INDIVIDUAL -> false;
        };
    }

    /** Treats a pet of this tier costs (the button and the pet cards show it). */
    static int tierPrice(PetType.PetTier tier) {
        // Prices in treats: PREMIUM gives 200; FREE falls to the default 80, but FREE types never
        // reach the locked label that shows this price.
        return switch (tier) {
            case PLUS -> 80;
            case PREMIUM -> 200;
            case INDIVIDUAL -> 300;
            default -> 80;
        };
    }

    /**
     * Label and active state form a four-way choice in the same order as onSelectClicked's
     * branches: nothing viewed, summoned pet, locked pet, adoptable pet.
     */
    private void updateSelectButton() {
        if (viewingType == null) {
            selectButton.setMessage(Component.literal("Adopt"));
            selectButton.active = false;
        } else if (viewingType == selectedType) {
            selectButton.setMessage(Component.literal("Resummon"));
            selectButton.active = true;
        } else if (!isPetTierUnlocked(viewingType)) {
            int cost = tierPrice(viewingType.getTier());
            selectButton.setMessage(Component.literal("Get (" + cost + " treats)"));
            selectButton.active = true;
        } else {
            selectButton.setMessage(Component.literal("Adopt " + viewingType.getDisplayName()));
            selectButton.active = true;
        }
    }

    private void updatePreviewEntity() {
        if (viewingType != null) {
            // The preview follows the config baby flag alone, without the supportsBaby check used
            // when adopting.
            boolean baby = Norvizo.getInstance().getConfig().isBabyMode();
            previewEntity = EntityPreviewRenderer.getPreviewEntity(viewingType, baby);
        } else {
            previewEntity = null;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int panelLeft = width - PREVIEW_WIDTH;
        // Wheel over the preview panel zooms: from 40, one notch up gives 45, and the result stays
        // within 15..80.
        if (mouseX >= panelLeft) {
            zoomLevel = Math.max(15, Math.min(80, zoomLevel + (int)(scrollY * 5)));
            return true;
        }
        if (mouseX >= SIDEBAR_WIDTH && mouseX < panelLeft) {
            // A notch down (negative scrollY) moves the grid 20px further; rebuildWidgets is
            // needed because card positions are fixed at init.
            scrollOffset -= (int)(scrollY * 20);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int panelLeft = width - PREVIEW_WIDTH;

        // Scrollbar click
        if (event.button() == 0 && maxScroll > 0) {
            // This geometry must stay identical to the scrollbar drawn in renderScreen, or clicks
            // and the drawn arrows disagree.
            int sbX = panelLeft - 8;
            int sbTop = 40;
            int sbBot = height - 10;

            // Up arrow
            if (event.x() >= sbX - 2 && event.x() <= sbX + 7 && event.y() >= sbTop - 12 && event.y() <= sbTop) {
                // Each arrow click moves three wheel notches' worth (60px), clamped at the ends.
                scrollOffset = Math.max(0, scrollOffset - 60);
                rebuildWidgets();
                return true;
            }
            // Down arrow
            if (event.x() >= sbX - 2 && event.x() <= sbX + 7 && event.y() >= sbBot && event.y() <= sbBot + 12) {
                scrollOffset = Math.min(maxScroll, scrollOffset + 60);
                rebuildWidgets();
                return true;
            }
            // Track click
            if (event.x() >= sbX && event.x() <= sbX + 5 && event.y() >= sbTop && event.y() <= sbBot) {
                // With sbTop 40 and sbBot 290, a click at y 165 gives 125/250 = 0.5, so the grid
                // jumps to half of maxScroll.
                float clickFrac = (float)(event.y() - sbTop) / (sbBot - sbTop);
                scrollOffset = (int)(clickFrac * maxScroll);
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
                rebuildWidgets();
                return true;
            }
        }

        if (event.button() == 0 && rerollBtnY > 0
                && event.x() >= rerollBtnX && event.x() <= rerollBtnX + 16
                && event.y() >= rerollBtnY && event.y() <= rerollBtnY + 12) {
            // A new Random on each click; the traits are saved to config, and render reads them
            // back on the next frame.
            List<PetTrait> newTraits = PetTrait.randomTraits(new Random());
            Norvizo.getInstance().getConfig().setPetTraits(newTraits);
            return true;
        }
        // A press inside the preview box starts a rotation drag; setDragging also sets the parent
        // screen's dragging state along with the local flag.
        if (event.button() == 0 && event.x() >= previewX1 && event.x() <= previewX2
                && event.y() >= previewY1 && event.y() <= previewY2) {
            isDragging = true;
            dragLastX = event.x(); dragLastY = event.y();
            setDragging(true);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (isDragging && event.button() == 0) {
            float deltaX = (float)(event.x() - dragLastX);
            float deltaY = (float)(event.y() - dragLastY);
            // Each pixel of drag adds 0.8 to the angle, so a 10px move turns the model by 8; pitch
            // is not clamped.
            rotationYaw += deltaX * 0.8f;
            rotationPitch += deltaY * 0.8f;
            // Logging only fires for moves of more than 1px in either direction.
            if (Math.abs(deltaX) > 1 || Math.abs(deltaY) > 1) {
                Norvizo.LOGGER.info("DRAGGING yaw={} pitch={} dx={} dy={}",
                        String.format("%.1f", rotationYaw), String.format("%.1f", rotationPitch),
                        String.format("%.1f", deltaX), String.format("%.1f", deltaY));
            }
            dragLastX = event.x(); dragLastY = event.y();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Release ends only the local drag flag; other releases go to the parent.
        if (event.button() == 0 && isDragging) { isDragging = false; return true; }
        return super.mouseReleased(event);
    }

    @Override
    public void renderScreen(DrawContext g, int mx, int my, float pt) {
        boolean currentBaby = Norvizo.getInstance().getConfig().isBabyMode();
        // Rebuilds the preview entity when baby mode changes in config while the screen is open.
        if (currentBaby != lastBabyMode) { lastBabyMode = currentBaby; updatePreviewEntity(); }

        g.fill(0, 0, width, height, 0xE0101010);
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, Component.literal("Pet Wardrobe"), width / 2, 9, 0xFFFFFFFF);

        // Sidebar background
        g.fill(0, 28, SIDEBAR_WIDTH, height, 0xFF151515); // dark panel

        // Sidebar label
        g.text(font, Component.literal("Menu"), 8, 30, 0xFF888888);

        // Divider between sidebar and grid
        g.fill(SIDEBAR_WIDTH, 28, SIDEBAR_WIDTH + 1, height, 0xFF2A2A2A);

        // Scrollbar on grid
        int panelLeft = width - PREVIEW_WIDTH;
        if (maxScroll > 0) {
            int sbX = panelLeft - 8;
            int sbTop = 40;
            int sbBot = height - 10;
            int sbH = sbBot - sbTop;
            g.fill(sbX, sbTop, sbX + 5, sbBot, 0xFF222222);
            // With height 300 and maxScroll 100, sbH is 250 and visibleFrac 250/350, so thumbH is
            // 178; at scrollOffset 50, thumbY is 40 + 72*0.5 = 76.
            float scrollFrac = (float)scrollOffset / maxScroll;
            float visibleFrac = Math.min(1f, (float)(height - 50) / (maxScroll + height - 50));
            int thumbH = Math.max(20, (int)(sbH * visibleFrac));
            int thumbY = sbTop + (int)((sbH - thumbH) * scrollFrac);
            boolean hoverThumb = mx >= sbX && mx <= sbX + 5 && my >= thumbY && my <= thumbY + thumbH;
            g.fill(sbX, thumbY, sbX + 5, thumbY + thumbH, hoverThumb ? 0xFF888888 : 0xFF555555);

            // Up arrow
            boolean hoverUp = mx >= sbX - 2 && mx <= sbX + 7 && my >= sbTop - 12 && my <= sbTop;
            g.centeredText(font, Component.literal("▲"), sbX + 3, sbTop - 11, hoverUp ? 0xFFFFFFFF : 0xFF666666);
            // Down arrow
            boolean hoverDown = mx >= sbX - 2 && mx <= sbX + 7 && my >= sbBot && my <= sbBot + 12;
            g.centeredText(font, Component.literal("▼"), sbX + 3, sbBot + 2, hoverDown ? 0xFFFFFFFF : 0xFF666666);
        }

        // Preview panel background
        int panelRight = width;
        g.fill(panelLeft, 28, panelRight, height, 0xFF151515);
        g.fill(panelLeft, 28, panelLeft + 1, height, 0xFF2A2A2A);

        if (viewingType != null) {
            int cx = panelLeft + PREVIEW_WIDTH / 2;

            // Title + tier (with lock indicator)
            g.centeredText(font, Component.literal(viewingType.getDisplayName()), cx, 35, 0xFFFFFFFF);
            boolean locked = !isPetTierUnlocked(viewingType);
            // A locked type shows its tier as a requirement in red instead of the tier's own
            // colour.
            String tierLabel = locked ? "⚿ " + viewingType.getTier().getLabel() + " Required" : viewingType.getTier().getLabel();
            int tierColor = locked ? 0xFFFF6666 : viewingType.getTier().getColor();
            g.centeredText(font, Component.literal(tierLabel), cx, 48, tierColor);

            // Render 3D entity
            if (previewEntity != null) {
                EntityPreviewRenderer.clearEntityTintOverride(previewEntity);
                EntityPreviewRenderer.renderEntityWithRotation(g, previewX1, previewY1, previewX2, previewY2, zoomLevel, rotationYaw, rotationPitch, previewEntity);
                if (!isDragging) {
                    g.centeredText(font, Component.literal("Drag to rotate"), cx, previewY2 + 3, 0xFF444444);
                }
            } else {
                g.fill(previewX1, previewY1, previewX2, previewY2, 0xFF1E1E1E);
                g.centeredText(font, Component.literal("[Join a world"), cx, (previewY1+previewY2)/2-6, 0xFF555555);
                g.centeredText(font, Component.literal("for 3D preview]"), cx, (previewY1+previewY2)/2+6, 0xFF555555);
            }

            // Description
            int infoY = previewY2 + 16;
            String desc = viewingType.getDescription();
            // The description wraps to the 150px content width at 11px per line, so the traits
            // section below moves down with longer text.
            for (FormattedCharSequence line : font.split(Component.literal(desc), PREVIEW_WIDTH - 30)) {
                g.text(font, line, panelLeft + 15, infoY, 0xFF999999);
                infoY += 11;
            }
            infoY += 4;
            g.fill(panelLeft + 10, infoY, panelRight - 10, infoY + 1, 0xFF2A2A2A);
            infoY += 5;

            // Traits
            g.text(font, Component.literal("Traits"), panelLeft + 15, infoY, 0xFF888888);
            // The reroll glyph's hit box is stored each frame at the trait header's current
            // height, so mouseClicked tests the position last drawn.
            rerollBtnX = panelRight - 30; rerollBtnY = infoY - 1;
            boolean rerollHover = mx >= rerollBtnX && mx <= rerollBtnX + 16 && my >= rerollBtnY && my <= rerollBtnY + 12;
            g.text(font, Component.literal("⚄"), rerollBtnX, rerollBtnY, rerollHover ? 0xFFFFFFFF : 0xFF666666);
            infoY += 12;
            List<PetTrait> traits = Norvizo.getInstance().getConfig().getPetTraits();
            for (PetTrait trait : traits) {
                g.text(font, Component.literal(trait.getIcon() + " " + trait.getDisplayName()), panelLeft + 15, infoY, trait.getColor());
                infoY += 12;
            }
        }

        // Widgets draw after the panels so cards and buttons appear above the backgrounds; the top
        // bar is drawn last of all.
        callSuper(g, mx, my, pt);
        TopBarRenderer.render(g, font, width);
    }

    @Override public boolean isPauseScreen() { return false; }

    private String capitalize(String s) {
        // Null and empty input come back unchanged; otherwise the first character is uppercased
        // and the rest lowercased, so "cAT" gives "Cat".
        if (s == null || s.isEmpty()) return s; return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    @Override public void tick() { super.tick();
        // Polling the ownership version each tick is how a finished purchase unlocks cards: a new
        // version rebuilds the grid's lock flags and refreshes the button.
        int v = Norvizo.getInstance().getOwnershipCache().getVersion();
        if (v != lastOwnershipVersion) { lastOwnershipVersion = v; rebuildWidgets(); updateSelectButton(); }
    }
}
