/*
 * Lets the user adjust the position, scale and rotation of one cosmetic slot on the pet entity,
 * using a rotatable entity preview and six sliders. Every edit changes the adj fields, and
 * applyLiveOffset copies them into CosmeticOffsets so the preview shows the change at once.
 * saveOffset also persists the offsets, pushes them to the backend and logs them. Mouse presses
 * are tested in a fixed order: the pause checkbox, then the slider rows, then the preview area,
 * where right or middle drag translates and left drag rotates. Drags save once on release or when
 * the screen is removed, while scrolling saves on every event. The static flags isOpen,
 * CosmeticRenderLayer.highlightedSlot and EntityPreviewRenderer.animationsPaused are shared with
 * other code, and removed() resets them.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.render.CosmeticOffsets;
import com.norvizo.render.CosmeticRenderLayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cosmetic offset editor.
 *
 * Layout:
 *  - header bar (y=0-28) with Back, Save and Reset buttons
 *  - one tab button per cosmetic slot at y=30
 *  - entity preview on the left, slider panel on the right
 *  - status bar along the bottom (22px)
 *
 * Sliders: label above each 140px track, coloured handle with a white centre line.
 */
public class CosmeticEditorScreen extends PetScreen {

    /**
     * Set true in init and false in removed, so other code can tell whether the editor is showing.
     */
    public static boolean isOpen = false;

    /**
     * Taken from the spawn handler, or else from PetBehaviorManager; it can stay null, in which
     * case clicks fall through to super and the preview is not drawn.
     */
    private LivingEntity actualPetEntity;
    /**
     * Preview-only yaw in degrees; it is never saved and is not wrapped, growing by 0.8 per
     * dragged pixel.
     */
    private float rotationYaw = 0f;
    private boolean isRotating = false;
    private boolean isTranslating = false;
    /**
     * Pointer position at the last drag event; translate and rotate deltas are measured from here.
     */
    private double dragLastX, dragLastY;

    // Slot currently being edited
    private CosmeticType editingSlot = CosmeticType.HAT;

    // Offset state
    private float adjX = 0f, adjY = 0f, adjZ = 0f, adjScale = 0.5f;
    /**
     * These mirror the SlotOffset of the edited slot; the single adjScale is written to all three
     * scale components.
     */
    private float adjRotX = 0f, adjRotY = 0f;

    // Which slider is being dragged  (0-5 = x, y, z, scale, pitch, yaw)
    private int activeSlider = -1;
    // Slider track width
    private static final int SLIDER_W = 140;

    // ── Layout helpers ───────────────────────────────────────────────────────
    // X position where the right slider panel starts
    private int sliderX() { return width - SLIDER_W - SLIDER_RAIL_RIGHT_PAD; }
    // Entity preview area
    private int previewLeft()   { return PREVIEW_LEFT_PAD; }
    /**
     * The preview ends 12px left of the slider panel, so the two never overlap.
     */
    private int previewRight()  { return sliderX() - 12; }
    /**
     * Leaves room for the status bar plus 6px, where the hint text is drawn at pBot + 6.
     */
    private int previewBottom() { return height - PREVIEW_BOTTOM_PAD; }

    /**
     * Chosen when the mouse button is pressed and kept for the whole translate drag.
     */
    private int translateAxis = 0; // 0 = xy, 1 = z

    // ── Constants ─────────────────────────────────────────────────────────────
    private static final int STATUS_BAR_HEIGHT  = 22; // bottom status bar
    private static final int SLIDER_RAIL_RIGHT_PAD = 12;
    private static final int PREVIEW_LEFT_PAD   = 10;
    private static final int PREVIEW_TOP        = 50; // top of the preview area
    /**
     * 22 + 6 = 28px reserved below the preview.
     */
    private static final int PREVIEW_BOTTOM_PAD = STATUS_BAR_HEIGHT + 6;

    // ────────────────────────────────────────────────────────────────────────

    public CosmeticEditorScreen() {
        super(Component.literal("Cosmetic Editor"));
    }

    @Override
    protected void init() {
        super.init();
        isOpen = true;
        actualPetEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        // Falls back to the managed entity when the spawn handler has no pet.
        if (actualPetEntity == null) actualPetEntity = PetBehaviorManager.getManagedEntity();

        // Slot tab buttons — row at y=30, each ~52px wide
        int btnX = 10;
        // Tabs are 52px wide on a 55px pitch, so the third tab starts at 10 + 2*55 = 120; the
        // hover test in renderScreen repeats this geometry, and the two must change together.
        for (final CosmeticType type : CosmeticType.values()) {
            // Switching tabs reloads the adj fields from the new slot without calling saveOffset;
            // values applied live stay in CosmeticOffsets.
            addRenderableWidget(Button.builder(
                    Component.literal(type.getDisplayName()),
                    btn -> { editingSlot = type; loadCurrentOffset(); })
                    .bounds(btnX, 30, 52, 14).build());
            btnX += 55;
        }

        // Header action buttons
        addRenderableWidget(Button.builder(
                Component.literal("< Back"),
                btn -> onClose())
                .bounds(8, 5, 50, 16).build());

        // Placed from the right edge, which works because width is already known when init runs.
        addRenderableWidget(Button.builder(
                Component.literal("Save"),
                btn -> saveOffset())
                .bounds(width - 65, 5, 55, 16).build());

        // Restores the defaults (zero offsets and rotation, scale 0.5) and persists them at once.
        addRenderableWidget(Button.builder(
                Component.literal("Reset"),
                btn -> { adjX=0; adjY=0; adjZ=0; adjScale=0.5f; adjRotX=0; adjRotY=0; saveOffset(); })
                .bounds(width - 125, 5, 55, 16).build());

        // Called after the widgets are added so the sliders start from the stored offset of the
        // default slot.
        loadCurrentOffset();
    }

    @Override
    public void removed() {
        // If the screen closes mid-drag, the pending edit is still saved, and then the drag flags
        // are cleared.
        if (activeSlider >= 0 || isTranslating) saveOffset();
        activeSlider = -1;
        isRotating = false;
        isTranslating = false;
        super.removed();
        isOpen = false;
        // Clears shared static state so rendering outside the editor no longer highlights a slot
        // or pauses animations.
        CosmeticRenderLayer.highlightedSlot = null;
        EntityPreviewRenderer.animationsPaused = false;
    }

    // ── Data ─────────────────────────────────────────────────────────────────

    private void loadCurrentOffset() {
        if (actualPetEntity == null) return;
        // Only scaleW is read back as the uniform scale, matching how saveOffset writes it.
        var o = CosmeticOffsets.getSlotOffset(actualPetEntity, editingSlot);
        adjX = o.x(); adjY = o.y(); adjZ = o.z(); adjScale = o.scaleW();
        adjRotX = o.rotX(); adjRotY = o.rotY();
    }

    /**
     * Besides the live update this persists all custom offsets and pushes them to the backend, so
     * drags call applyLiveOffset instead and save only once when they end.
     */
    private void saveOffset() {
        if (actualPetEntity == null) return;
        CosmeticOffsets.setSlotOffset(actualPetEntity, editingSlot,
                new CosmeticOffsets.SlotOffset(adjX, adjY, adjZ, adjScale, adjScale, adjScale, adjRotX, adjRotY));
        CosmeticOffsets.saveCustomOffsets();
        Norvizo.getInstance().getSyncManager().pushToBackend();
        Norvizo.LOGGER.info("Saved {} offset for {}: x={} y={} z={} s={} rX={} rY={}",
                editingSlot, actualPetEntity.getType(), adjX, adjY, adjZ, adjScale, adjRotX, adjRotY);
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // With no pet, none of the editor's hit tests run.
        if (actualPetEntity == null) return super.mouseClicked(event, doubleClick);

        // Pause toggle checkbox
        int boxX = sliderX(), boxY = 66, boxSize = 10;
        // Must match renderScreen, where the box sits at railTop + 20 = 66 with the same 10px
        // size.
        if (event.button() == 0 && event.x() >= boxX && event.x() <= boxX + boxSize && event.y() >= boxY && event.y() <= boxY + boxSize) {
            EntityPreviewRenderer.animationsPaused = !EntityPreviewRenderer.animationsPaused;
            return true;
        }

        // Slider clicks
        int sx = sliderX();
        // Rows sit at 88 + i*26 and each hit area is 14px tall, so row 3 (scale) spans y 166 to
        // 180; renderScreen uses the same sliderY.
        int sliderTop = 88; // below pause label row
        for (int i = 0; i < 6; i++) {
            int sy = sliderTop + i * 26;
            if (event.x() >= sx && event.x() <= sx + SLIDER_W &&
                    event.y() >= sy && event.y() <= sy + 14) {
                // Set before updateSlider, because that value selects which field is written.
                activeSlider = i;
                updateSlider(event.x());
                // Marks the screen as dragging so that later motion reaches mouseDragged.
                setDragging(true);
                return true;
            }
        }

        // Preview area drag
        boolean inPreview = event.x() >= previewLeft() && event.x() <= previewRight() &&
                            event.y() >= PREVIEW_TOP   && event.y() <= previewBottom();
        
        // Right-click or Middle-click = Translate
        if (event.button() == 1 || event.button() == 2) {
            if (inPreview) {
                isTranslating = true;
                // Button 2 (middle) moves on Z; button 1 (right) moves on X and Y.
                translateAxis = event.button() == 2 ? 1 : 0; // Middle == Z, Right == XY
                dragLastX = event.x();
                dragLastY = event.y();
                setDragging(true);
                return true;
            }
        }

        // Left click = Rotate
        if (event.button() == 0 && inPreview) {
            // Rotation only uses horizontal motion, so dragLastY is not needed here.
            isRotating = true;
            dragLastX = event.x();
            setDragging(true);
            return true;
        }

        // Clicks outside every region go to the regular widgets, such as the tabs and header
        // buttons.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only slider and translate drags change offsets; a rotate drag changes preview yaw alone,
        // so it is not saved.
        if (activeSlider >= 0 || isTranslating) {
            saveOffset(); // save once after drag
        }
        activeSlider  = -1;
        isRotating    = false;
        isTranslating = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (activeSlider >= 0) {
            // The slider position follows the pointer X even when it leaves the track, because
            // updateSlider clamps it.
            updateSlider(event.x());
            // Live preview only; saved on release
            return true;
        }
        if (isTranslating) {
            // Each pixel moves the offset by 0.005, so a 100px drag right adds 0.5 to adjX;
            // results are clamped to the sliders' -1..1 range.
            float sensitivity = 0.005f;
            if (translateAxis == 1) {
                // Z translation
                adjZ += (float)(event.y() - dragLastY) * sensitivity;
                adjZ  = Math.max(-1f, Math.min(1f, adjZ));
            } else {
                // XY translation
                adjX += (float)(event.x() - dragLastX) * sensitivity;
                // Subtracted because screen Y grows downward, so dragging up raises adjY.
                adjY -= (float)(event.y() - dragLastY) * sensitivity;
                adjX = Math.max(-1f, Math.min(1f, adjX));
                adjY = Math.max(-1f, Math.min(1f, adjY));
            }
            // The last position is updated on every event, so each delta covers only the motion
            // since the previous call.
            dragLastX = event.x();
            dragLastY = event.y();
            applyLiveOffset();
            return true;
        }
        if (isRotating) {
            // 0.8 degrees per pixel, so a 100px drag turns the preview 80 degrees.
            rotationYaw += (float)(event.x() - dragLastX) * 0.8f;
            dragLastX = event.x();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        boolean inPreview = mouseX >= previewLeft() && mouseX <= previewRight() &&
                            mouseY >= PREVIEW_TOP   && mouseY <= previewBottom();
        if (inPreview && actualPetEntity != null) {
            // Each scroll step changes scale by 0.05 within 0..2, and it is saved on every event
            // rather than on release.
            float delta = (float) scrollY * 0.05f;
            adjScale = Math.max(0f, Math.min(2f, adjScale + delta));
            applyLiveOffset();
            saveOffset();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void updateSlider(double mouseX) {
        // Maps the pointer to 0..1 along the track; at sx + 35, v = 0.25, which gives adjX -0.5,
        // adjScale 0.5 or a rotation of -90 degrees.
        float v = (float) Math.max(0, Math.min(1, (mouseX - sliderX()) / (double) SLIDER_W));
        // Any other activeSlider value leaves every field unchanged.
        switch (activeSlider) {
            case 0 -> adjX    = (v - 0.5f) * 2f;
            case 1 -> adjY    = (v - 0.5f) * 2f;
            case 2 -> adjZ    = (v - 0.5f) * 2f;
            case 3 -> adjScale = v * 2f;
            case 4 -> adjRotX  = (v - 0.5f) * 360f;
            case 5 -> adjRotY  = (v - 0.5f) * 360f;
        }
        applyLiveOffset();
    }

    private void applyLiveOffset() {
        if (actualPetEntity == null) return;
        CosmeticOffsets.setSlotOffset(actualPetEntity, editingSlot,
                new CosmeticOffsets.SlotOffset(adjX, adjY, adjZ, adjScale, adjScale, adjScale, adjRotX, adjRotY));
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {

        // ── Highlight Logic based on mouse hover ──
        CosmeticType hoveredSlot = null;
        // Repeats the tab geometry from init (x = 10 + n*55, 52px wide, y 30 to 44).
        int tx = 10;
        for (CosmeticType t : CosmeticType.values()) {
            if (mouseX >= tx && mouseX <= tx + 52 && mouseY >= 30 && mouseY <= 44) {
                hoveredSlot = t;
            }
            tx += 55;
        }
        
        // While a slider is dragged, highlight the slot being edited;
        // otherwise highlight the slot of the hovered tab.
        if (activeSlider >= 0) {
            // A slider drag overrides the hover, so the edited slot stays highlighted even when
            // the pointer wanders.
            hoveredSlot = editingSlot; 
        }
        // Written every frame; it becomes null when no tab is hovered and no slider is dragged.
        CosmeticRenderLayer.highlightedSlot = hoveredSlot;

        // Header bar
        g.fill(0, 0, width, 28, 0xCC1A1A1A);
        g.centeredText(font, Component.literal("Cosmetic Editor — " + editingSlot.getDisplayName()), width / 2, 9, 0xFFFFFFFF);

        // Entity preview
        if (actualPetEntity != null) {
            int pLeft   = previewLeft();
            int pRight  = previewRight();
            int pTop    = PREVIEW_TOP;
            int pBot    = previewBottom();
            int pW      = pRight - pLeft;
            int pH      = pBot   - pTop;

            // Preview border
            g.outline(pLeft - 1, pTop - 1, pW + 2, pH + 2, 0x44FFFFFF);

            // The entity is drawn at a third of the preview height, capped at 140.
            int entityScale = Math.min(140, pH / 3);
            EntityPreviewRenderer.renderEntityWithRotation(g, pLeft, pTop, pRight, pBot,
                    entityScale, rotationYaw, 0f, actualPetEntity);

            String hint = isTranslating ? (translateAxis == 1 ? "Middle-drag: move on Z (depth)" : "Right-drag: move on X/Y") : "Left-drag rotate  |  Right-drag XY  |  Middle-drag Z  |  Scroll scale";
            g.centeredText(font,
                    Component.literal(hint),
                    (pLeft + pRight) / 2, pBot + 6, 0x88AAAAAA);
        }

        // Slider panel background
        int sx     = sliderX();
        // Must equal sliderTop in mouseClicked, or clicks would miss the drawn tracks.
        int sliderY = 88;
        int railTop = 46;
        // Works out to 88 + 156 + 8 = 252, the bottom of the panel background.
        int railBot = sliderY + (SLIDER_W * 1 + 16) + 8; // slider rows + padding
        g.fill(sx - 8, railTop, sx + SLIDER_W + 8, railBot, 0xCC111111);

        // Title above sliders
        g.text(font, Component.literal("Editing: " + editingSlot.getDisplayName()),
                sx, railTop + 6, 0xFFFFAA00);

        // Pause label & checkbox
        int boxX = sx, boxY = railTop + 20, boxSize = 10;
        boolean paused = EntityPreviewRenderer.animationsPaused;
        g.fill(boxX, boxY, boxX + boxSize, boxY + boxSize, 0xFF222222);
        g.outline(boxX, boxY, boxSize, boxSize, 0xFF888888);
        if (paused) {
            g.fill(boxX + 2, boxY + 2, boxX + boxSize - 2, boxY + boxSize - 2, 0xFFFFAA00); // check
        }
        g.text(font, Component.literal("Pause animation"), boxX + boxSize + 4, boxY + 1, 0xFFDDDDDD);

        // Sliders — each occupies 26px (label, track, value readout)
        String[] labels = { "X (left/right)", "Y (up/down)", "Z (front/back)", "Scale", "Pitch (tilt)", "Yaw (spin)" };
        // A per-frame snapshot, in the same index order as updateSlider (0 to 5).
        float[]  values = { adjX, adjY, adjZ, adjScale, adjRotX, adjRotY };
        int[]    colors = { 0xFF4444FF, 0xFF44FF44, 0xFFFF4444, 0xFFFFAA00, 0xFFFF44FF, 0xFF44FFFF };

        for (int i = 0; i < 6; i++) {
            int sy = sliderY + i * 26;

            // Label
            g.text(font, Component.literal(labels[i]),
                    sx, sy - 10, 0xFFAAAAAA);

            // Rail (track)
            g.fill(sx, sy + 3, sx + SLIDER_W, sy + 11, 0xFF333333);

            // Center tick
            if (i != 3) {
                // The centre tick marks zero on the ranges centred on it; scale runs 0..2, so it
                // is skipped.
                g.fill(sx + SLIDER_W / 2, sy + 1, sx + SLIDER_W / 2 + 1, sy + 13, 0xFF555555);
            }

            // Normalised position of thumb
            float norm;
            // This is the inverse of updateSlider; for example adjRotX 90 gives (90 + 180) / 360 =
            // 0.75, so the handle sits at sx + 105.
            if (i < 3) norm = (values[i] + 1f) / 2f;
            else if (i == 3) norm = values[i] / 2f;
            else norm = (values[i] + 180f) / 360f;

            // Clamped so stored values outside the slider range pin the handle to the track ends.
            int handleX = sx + (int)(SLIDER_W * Math.max(0f, Math.min(1f, norm)));
            // Thumb
            g.fill(handleX - 3, sy + 1, handleX + 3, sy + 13, colors[i]);
            // Thumb center line
            g.fill(handleX - 1, sy, handleX + 1, sy + 14, 0xFFFFFFFF);

            // Value readout under track
            String valStr = (i >= 4) ? String.format("%.0f", values[i]) + "°" : String.format("%.2f", values[i]);
            // Rotations are shown as whole degrees and other values to two decimals.
            g.text(font, Component.literal(valStr),
                    sx + SLIDER_W / 2 - 14, sy + 14, 0xFF888888);
        }

        // Status bar at very bottom
        int statusY = height - STATUS_BAR_HEIGHT;
        g.fill(0, statusY, width, height, 0xCC111111);
        String status = String.format("X:%.2f  Y:%.2f  Z:%.2f  Scale:%.2f  Pitch:%.0f°  Yaw:%.0f°",
                adjX, adjY, adjZ, adjScale, adjRotX, adjRotY);
        g.text(font, Component.literal(status), 10, statusY + 7, 0xFFAAAAAA);

        // Called last so the buttons are drawn over the custom panels.
        callSuper(g, mouseX, mouseY, partialTick);
    }

    /**
     * The game keeps running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
