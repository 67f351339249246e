/*
 * Shows the current pet in a mouse-rotatable 3D viewport on the left, a stats panel on the right
 * and two rows of action buttons along the bottom. init picks the entity to show and builds every
 * button; the Play, Rest and Pet buttons change the shared PetStateManager directly, stamp a time
 * on the active kennel slot and then save and sync. The click, drag and release handlers
 * accumulate yaw and pitch, which renderScreen passes to EntityPreviewRenderer each frame. The
 * static isOpen flag is raised in init and lowered in removed.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.journal.GameJournalReporter;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.interaction.PetResponses;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;
import com.norvizo.state.PetStateManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tamagotchi-style main screen with 3D pet preview, stats panel, and action buttons.
 */
public class TamagotchiScreen extends PetScreen {

    /**
     * Layout constants shared by drawing and hit-testing: the preview viewport is everything left
     * of PANEL_WIDTH and between the TOP_BAR and BOTTOM_BAR strips, and mouseClicked uses the same
     * bounds to decide whether a click starts a rotation drag.
     */
    private static final int BAR_WIDTH = 120;
    private static final int BAR_HEIGHT = 10;
    private static final int PANEL_WIDTH = 170;
    private static final int TOP_BAR = 28;
    private static final int BOTTOM_BAR = 90;

    /**
     * Static, so it reflects whether any instance is showing; init sets it again on every re-init,
     * and only removed clears it.
     */
    public static boolean isOpen = false; // Set while this screen is open

    /**
     * Resolved once per init and kept until the next init, so a pet spawned while the screen is
     * open is not picked up until it is rebuilt.
     */
    private LivingEntity previewEntity;
    private boolean isDragging = false;
    /**
     * Yaw and pitch grow by 0.8 per pixel dragged and are not clamped or reset in this class.
     */
    private float rotationYaw = 0;
    private float rotationPitch = 0;
    /**
     * Pointer position at the previous drag event, so each drag adds only the movement since then.
     */
    private double dragLastX, dragLastY;

    public TamagotchiScreen() {
        super(Component.translatable("norvizo.tamagotchi.title"));
    }



    @Override
    protected void init() {
        super.init();

        // The account button comes from TopBarRenderer so its bounds match what
        // TopBarRenderer.render draws over it later.
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));
        isOpen = true;
        // Captured here and closed over by the action-button lambdas, which all change this same
        // state object.
        PetStateManager state = Norvizo.getInstance().getStateManager();

        // Get spawned pet entity from handler, or fall back to preview
        previewEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        // Fallback order: the spawned pet, then the behavior manager's entity, then a preview
        // entity built from the pet type; if all three are null, renderScreen shows a placeholder
        // text instead.
        if (previewEntity == null) {
            previewEntity = PetBehaviorManager.getManagedEntity();
        }
        if (previewEntity == null) {
            PetType petType = Norvizo.getInstance().getStateManager().getPetType();
            if (petType != null) {
                boolean baby = Norvizo.getInstance().getConfig().isBabyMode();
                previewEntity = EntityPreviewRenderer.getPreviewEntity(petType, baby);
            }
        }

        // ── Nav bar at top ──
        int navY = 5, navH = 18, navGap = 5;
        // navX advances by each button's width plus navGap, giving left edges 8, 68, 133, 193, 238
        // and 283, so the Camera button ends at x 348.
        int navX = 8;
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
            minecraft.setScreen(new PetWardrobeScreen());
        }).bounds(navX, navY, 55, navH).build());
        navX += 55 + navGap;

        addRenderableWidget(Button.builder(Component.literal("Wardrobe"), b -> {
            minecraft.setScreen(new PetWardrobeScreen());
        }).bounds(navX, navY, 60, navH).build());
        navX += 60 + navGap;

        addRenderableWidget(Button.builder(Component.literal("My Pets"), b -> {
            minecraft.setScreen(new KennelScreen());
        }).bounds(navX, navY, 55, navH).build());
        navX += 55 + navGap;

        addRenderableWidget(Button.builder(Component.literal("Food"), b -> {
            minecraft.setScreen(new FoodScreen());
        }).bounds(navX, navY, 40, navH).build());
        navX += 40 + navGap;

        addRenderableWidget(Button.builder(Component.literal("Shop"), b -> {
            minecraft.setScreen(new ShopScreen());
        }).bounds(navX, navY, 40, navH).build());
        navX += 40 + navGap;

        addRenderableWidget(Button.builder(Component.literal("\uD83D\uDCF7 Camera"), b -> {
            minecraft.setScreen(new PetCameraScreen());
        }).bounds(navX, navY, 65, navH).build());

        // ── Action buttons in bottom panel (two rows) ──
        int actionY = height - BOTTOM_BAR + 5;
        int btnW = 55;
        int btnGap = 4;
        int actionPanelWidth = width - PANEL_WIDTH;
        int totalRowW = 6 * btnW + 5 * btnGap;
        // The row is sized for six 55-px buttons with 4-px gaps (350 px) and centered in the area
        // left of the stats panel; with width 854 that area is 684 wide and startX is 167. On
        // narrow screens the max keeps it at least 5 px from the left edge.
        int startX = Math.max(5, (actionPanelWidth - totalRowW) / 2);

        KennelManager km = Norvizo.getInstance().getConfig().getKennelManager();
        // Read once at init; if there is no active slot, the cooldown checks and timestamp updates
        // below are skipped, so actions are never blocked.
        KennelSlot activeSlot = km.getActiveSlot();

        // Row 1
        addRenderableWidget(Button.builder(Component.literal("\u2764 Feed"), b -> {
            minecraft.setScreen(new FoodPouchScreen());
        }).bounds(startX, actionY, btnW, 18).build());

        // Play is refused while its cooldown runs, showing the remaining seconds; otherwise
        // happiness rises by 15 capped at 100 (90 becomes 100), energy drops by 5 floored at 0,
        // and 5 XP is added. saveAndSync runs last so it sends the finished changes.
        addRenderableWidget(Button.builder(Component.literal("\u2605 Play"), b -> {
            if (activeSlot != null && activeSlot.isOnCooldown("play")) {
                int rem = activeSlot.getCooldownRemaining("play");
                PetInteractionHandler.showBubble("*pants* Need a break... " + rem + "s");
                return;
            }
            state.setHappiness(Math.min(100, state.getHappiness() + 15));
            state.setEnergy(Math.max(0, state.getEnergy() - 5));
            state.addXp(5);
            if (activeSlot != null) activeSlot.setLastPlayAt(System.currentTimeMillis());
            playSound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BELL.value());
            PetInteractionHandler.showBubble(PetResponses.getPlayResponse());
            GameJournalReporter.petAction("played", state.getPetName());
            state.saveAndSync();
        }).bounds(startX + btnW + btnGap, actionY, btnW, 18).build());

        // Rest works like Play with its own "rest" cooldown: energy rises by 25 capped at 100 (80
        // becomes 100), and 2 XP is added; unlike Play and Pet it writes no journal entry.
        addRenderableWidget(Button.builder(Component.literal("\u263A Rest"), b -> {
            if (activeSlot != null && activeSlot.isOnCooldown("rest")) {
                int rem = activeSlot.getCooldownRemaining("rest");
                PetInteractionHandler.showBubble("*yawns* Already rested... " + rem + "s");
                return;
            }
            state.setEnergy(Math.min(100, state.getEnergy() + 25));
            state.addXp(2);
            if (activeSlot != null) activeSlot.setLastRestAt(System.currentTimeMillis());
            playSound(net.minecraft.sounds.SoundEvents.VILLAGER_AMBIENT);
            PetInteractionHandler.showBubble("*curls up and yawns* So cozy...");
            state.saveAndSync();
        }).bounds(startX + 2 * (btnW + btnGap), actionY, btnW, 18).build());

        // Pet adds 10 happiness capped at 100 and 3 XP under a "pet" cooldown, and lets
        // PetInteractionHandler.onPetTapped react instead of showing a fixed bubble.
        addRenderableWidget(Button.builder(Component.literal("\u270B Pet"), b -> {
            if (activeSlot != null && activeSlot.isOnCooldown("pet")) {
                int rem = activeSlot.getCooldownRemaining("pet");
                PetInteractionHandler.showBubble("*purrs* That's enough for now... " + rem + "s");
                return;
            }
            state.setHappiness(Math.min(100, state.getHappiness() + 10));
            state.addXp(3);
            if (activeSlot != null) activeSlot.setLastPetAt(System.currentTimeMillis());
            playSound(net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP);
            PetInteractionHandler.onPetTapped();
            GameJournalReporter.petAction("petted", state.getPetName());
            state.saveAndSync();
        }).bounds(startX + 3 * (btnW + btnGap), actionY, btnW, 18).build());

        // Row 2
        int row2Y = actionY + 22;
        addRenderableWidget(Button.builder(Component.literal("Emotes"), b -> {
            minecraft.setScreen(new EmotesScreen());
        }).bounds(startX, row2Y, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal("Fetch!"), b -> {
            minecraft.setScreen(new FetchGameScreen());
        }).bounds(startX + btnW + btnGap, row2Y, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal("Dress"), b -> {
            minecraft.setScreen(new CosmeticsScreen());
        }).bounds(startX + 2 * (btnW + btnGap), row2Y, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal("Chat"), b -> {
            minecraft.setScreen(new PetChatScreen());
        }).bounds(startX + 3 * (btnW + btnGap), row2Y, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal("Abilities"), b -> {
            minecraft.setScreen(new AbilitiesScreen());
        }).bounds(startX + 4 * (btnW + btnGap), row2Y, btnW, 18).build());
    }


    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        return super.keyPressed(keyEvent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Left edge of the stats panel; clicks left of it may fall in the preview viewport.
        int px = width - PANEL_WIDTH;

        // Check if in preview area for rotation (viewport area, above bottom panel)
        if (mouseButtonEvent.button() == 0 &&
                mouseButtonEvent.x() < px && mouseButtonEvent.y() > TOP_BAR && mouseButtonEvent.y() < height - BOTTOM_BAR) {
            // A left click strictly inside the viewport starts a rotation drag and is consumed, so
            // it is not passed on to widgets; setDragging also marks the base screen as dragging.
            isDragging = true;
            dragLastX = mouseButtonEvent.x();
            dragLastY = mouseButtonEvent.y();
            this.setDragging(true);
            return true;
        }

        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        // Only a left-button release that ends a rotation drag is consumed; every other release
        // goes to the base screen.
        if (mouseButtonEvent.button() == 0 && isDragging) {
            isDragging = false;
            return true;
        }
        return super.mouseReleased(mouseButtonEvent);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        if (isDragging && mouseButtonEvent.button() == 0) {
            // Uses the event's absolute position rather than dragX/dragY: dragging 50 px right
            // adds 40 to the yaw.
            rotationYaw += (float)(mouseButtonEvent.x() - dragLastX) * 0.8f;
            rotationPitch += (float)(mouseButtonEvent.y() - dragLastY) * 0.8f;
            dragLastX = mouseButtonEvent.x();
            dragLastY = mouseButtonEvent.y();
            return true;
        }
        return super.mouseDragged(mouseButtonEvent, dragX, dragY);
    }

    @Override
    public void renderScreen(DrawContext graphics, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        graphics.fill(0, 0, width, height, 0xE0101010);

        PetStateManager state = Norvizo.getInstance().getStateManager();
        int panelX = width - PANEL_WIDTH;

        // ── Top bar ──
        graphics.fill(0, 0, width, TOP_BAR, 0xFF1A1A1A);

        // Pet name + level below the top bar
        int infoY = TOP_BAR + 2;
        int previewCenterX = (width - PANEL_WIDTH) / 2;
        String nameText = state.getPetName() + " the " + state.getPetTypeDisplay();
        graphics.centeredText(font, Component.literal(nameText),
                previewCenterX, infoY, 0xFFFFFFFF);
        String lvText = "Lv. " + state.getLevel();
        // The name is centered at previewCenterX, so its right end is at previewCenterX plus half
        // its width; the level text starts 6 px past that end.
        graphics.text(font, Component.literal(lvText),
                previewCenterX + font.width(nameText) / 2 + 6, infoY, 0xFFAAAAFF);

        // ── Right side panel (stats) ──
        graphics.fill(panelX, TOP_BAR, width, height - BOTTOM_BAR, 0xFF151515);
        // One-pixel divider along the stats panel's left edge.
        graphics.fill(panelX, TOP_BAR, panelX + 1, height - BOTTOM_BAR, 0xFF2A2A2A);

        // ── Bottom panel (buttons) ──
        graphics.fill(0, height - BOTTOM_BAR, width, height, 0xFF1A1A1A);
        // One-pixel divider along the top edge of the bottom panel.
        graphics.fill(0, height - BOTTOM_BAR, width, height - BOTTOM_BAR + 1, 0xFF2A2A2A);

        // ── 3D Pet preview with mouse rotation ──
        if (previewEntity != null) {
            // The viewport is inset 20 px from the sides, 16 px below the top bar and 10 px above
            // the bottom panel; 55 is passed to the renderer as the model size.
            int vpX1 = 20, vpY1 = TOP_BAR + 16, vpX2 = panelX - 20, vpY2 = height - BOTTOM_BAR - 10;
            EntityPreviewRenderer.renderEntityWithRotation(graphics, vpX1, vpY1, vpX2, vpY2, 55,
                    rotationYaw, rotationPitch, previewEntity);
        } else {
            graphics.centeredText(font, Component.literal("No pet selected"),
                    (width - PANEL_WIDTH) / 2, height / 2, 0xFF666666);
        }

        // ── Stats panel ──
        int sy = TOP_BAR + 8;
        int sx = panelX + 15;

        // Mood
        graphics.text(font, Component.literal("Mood"), sx, sy, 0xFF888888);
        sy += 13;
        String moodText = state.getMoodIcon() + " " + state.getMoodDisplay();
        graphics.text(font, Component.literal(moodText), sx, sy, state.getMoodColor());
        sy += 20;

        // Separator
        graphics.fill(panelX + 10, sy - 3, panelX + PANEL_WIDTH - 10, sy - 2, 0xFF2A2A2A);

        // Need bars
        drawBar(graphics, panelX + 12, sy, "Hunger", state.getHunger());
        // Each bar uses an 11-px label line plus BAR_HEIGHT, so adding BAR_HEIGHT + 18 leaves a
        // gap before the next label.
        sy += BAR_HEIGHT + 18;
        drawBar(graphics, panelX + 12, sy, "Happiness", state.getHappiness());
        sy += BAR_HEIGHT + 18;
        drawBar(graphics, panelX + 12, sy, "Energy", state.getEnergy());
        sy += BAR_HEIGHT + 25;

        // Separator
        graphics.fill(panelX + 10, sy - 5, panelX + PANEL_WIDTH - 10, sy - 4, 0xFF2A2A2A);

        // XP bar
        int xpNeeded = state.getXpForNextLevel();
        // XP is converted to a percentage of the amount needed for the next level (30 of 120 gives
        // 25); a zero or negative requirement shows 0 instead of dividing by zero.
        double xpPercent = xpNeeded > 0 ? ((double) state.getXp() / xpNeeded * 100.0) : 0;
        drawBar(graphics, panelX + 12, sy, "XP", xpPercent);
        graphics.text(font, Component.literal(state.getXp() + "/" + xpNeeded), sx, sy + 15, 0xFF555555);
        sy += BAR_HEIGHT + 20;

        // Separator
        graphics.fill(panelX + 10, sy - 3, panelX + PANEL_WIDTH - 10, sy - 2, 0xFF2A2A2A);

        // Traits
        List<PetTrait> traits = state.getTraits();
        if (!traits.isEmpty()) {
            for (PetTrait trait : traits) {
                graphics.text(font, Component.literal(trait.getIcon() + " " + trait.getDisplayName()),
                        sx, sy, trait.getColor());
                sy += 11;
            }
        }

        // Status
        sy += 10;
        // The status line depends only on whether the backend client reports itself authenticated.
        boolean auth = Norvizo.getInstance().getBackendClient().isAuthenticated();
        graphics.text(font, Component.literal(auth ? "Online" : "Offline"),
                sx, sy, auth ? 0xFF44FF44 : 0xFF888888);

        // ── Widgets, then account face + treats on top ──
        callSuper(graphics, mouseX, mouseY, partialTick);
        TopBarRenderer.render(graphics, font, width);
    }





    /**
     * Draws the label, then an 11-px-lower bar whose filled width is BAR_WIDTH scaled by percent:
     * 75 fills 90 of 120 px. The color is green above 60, yellow above 30, and otherwise red, so
     * exactly 60 is yellow and exactly 30 is red. The centered text rounds to a whole number, so
     * 24.6 shows "25%".
     */
    private void drawBar(DrawContext graphics, int x, int y, String label, double percent) {
        graphics.text(font, Component.literal(label), x, y, 0xFFAAAAAA);
        y += 11;

        // Bar background
        graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xFF2A2A2A);

        // Bar fill
        int filled = (int) (BAR_WIDTH * (percent / 100.0));
        int color = percent > 60 ? 0xFF44BB44 : (percent > 30 ? 0xFFBBBB22 : 0xFFBB4444);
        graphics.fill(x, y, x + filled, y + BAR_HEIGHT, color);

        // Border
        graphics.outline(x, y, BAR_WIDTH, BAR_HEIGHT, 0xFF3A3A3A);

        // Percent text centered
        String pctText = String.format("%.0f%%", percent);
        graphics.centeredText(font, Component.literal(pctText), x + BAR_WIDTH / 2, y + 1, 0xFFFFFFFF);
    }

    private String capitalize(String s) {
        // Null and empty strings are returned unchanged; otherwise the first character is
        // upper-cased and the rest lower-cased, so "fLUFFY" becomes "Fluffy".
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    private void playSound(net.minecraft.sounds.SoundEvent sound) {
        // Plays nothing when sounds are turned off in the config; otherwise it plays the sound as
        // a UI sound at pitch 1.0.
        if (!Norvizo.getInstance().getConfig().isSoundsEnabled()) return;
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
    }

    @Override
    public void removed() {
        super.removed();
        // Clears the flag that init set.
        isOpen = false;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }

    private record ChatBubble(String sender, String message, int color, long timestamp) {}
}
