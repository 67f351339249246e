/*
 * Shows an in-game camera viewfinder over the world and takes pet screenshots. `init` activates
 * the camera controller and builds the close, mode, gallery and shutter buttons. Each tick
 * advances the counters behind the blinking REC dot, the white shutter flash and the fading
 * "Saved" toast, and keeps the pet frozen. Rendering draws the vignette, brackets, crosshair and
 * info strip, then the buttons, then the flash, and draws nothing while the controller's hide-UI
 * flag is set. Snapping sets that flag and queues a capture whose callback clears it; closing
 * deactivates the controller, and the screen does not pause the game.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.camera.PetCameraController;
import com.norvizo.camera.PetScreenshotHelper;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.Keys;
import com.norvizo.compat.PetScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Camera-mode overlay. Activates the camera controller, keeps the pet frozen,
 * and renders a minimal "viewfinder" UI on top of the world.
 */
public class PetCameraScreen extends PetScreen {

    // ARGB colors
    private static final int VIGNETTE_COLOR = 0xDD000000;
    private static final int FRAME_BG = 0xAA0A0A14;
    private static final int ACCENT = 0xFF44AAFF;
    private static final int TEXT = 0xFFEEEEEE;
    private static final int TEXT_DIM = 0xFF888888;
    private static final int RED_REC = 0xFFCC2222;

    /**
     * These margins define the clear viewfinder rectangle used by every draw method; on a 480x270
     * screen it spans x 60..420 and y 40..200, with the info strip below y 200.
     */
    private static final int FRAME_MARGIN_X = 60;
    private static final int FRAME_MARGIN_TOP = 40;
    private static final int INFO_STRIP_HEIGHT = 70; // bottom area for info text

    /**
     * `tickCounter` only grows and drives the REC blink; `flashTicks` and `savedToastTicks` count
     * down to zero in `tick`, and `lastSavedName` stays null until the first capture callback
     * runs.
     */
    private int tickCounter = 0;
    private int flashTicks = 0;
    private String lastSavedName = null;
    private int savedToastTicks = 0;

    private Button shutterButton;
    private Button modeButton;
    private Button closeButton;
    private Button galleryButton;

    public PetCameraScreen() {
        super(Component.literal("Pet Camera"));
    }

    @Override
    protected void init() {
        super.init();
        // `init` can run more than once for one screen instance, for example on window resize, so
        // the controller is activated on each call.
        PetCameraController.activate();

        closeButton = Button.builder(Component.literal("✕"), b -> onClose())
            .bounds(12, 12, 22, 22).build();
        addRenderableWidget(closeButton);

        // The label is re-read after toggling so the button text follows the controller's mode;
        // the M key path in `keyPressed` does the same for this button.
        modeButton = Button.builder(modeLabel(), b -> {
            PetCameraController.toggleMode();
            b.setMessage(modeLabel());
        }).bounds(width - 90, 12, 78, 22).build();
        addRenderableWidget(modeButton);

        galleryButton = Button.builder(Component.literal("Gallery"), b -> {
            Minecraft.getInstance().setScreen(new PetGalleryScreen(this));
        }).bounds(20, height - 50, 70, 22).build();
        addRenderableWidget(galleryButton);

        int shutterW = 110;
        int shutterH = 34;
        // The shutter is centred at x = width/2 - 55 and shares y = height - 50 with the gallery
        // button, which places both inside the bottom info strip that starts at height - 70.
        shutterButton = Button.builder(Component.literal("◉ SNAP!"), b -> onSnapClicked())
            .bounds(width / 2 - shutterW / 2, height - 50, shutterW, shutterH).build();
        addRenderableWidget(shutterButton);
    }

    private Component modeLabel() {
        return Component.literal(
            PetCameraController.getMode() == PetCameraController.Mode.POV
                ? "Mode: POV" : "Mode: Selfie");
    }

    private void onSnapClicked() {
        // At 20 ticks per second, 6 ticks is about 0.3 s; `drawShutterFlash` divides by the same 6
        // to fade the flash.
        flashTicks = 6; // visible for ~0.3s
        String rawName = Norvizo.getInstance().getStateManager().getPetName();
        // This fallback name is passed to the screenshot helper; the info strip uses its own
        // fallback, "Pet".
        final String petName = (rawName != null && !rawName.isEmpty()) ? rawName : "pet";
        // Hide the UI, capture the screenshot as a main-thread task, then show
        // the saved toast once the file is written.
        PetCameraController.setHideUiForCapture(true);
        Minecraft.getInstance().execute(() ->
                PetScreenshotHelper.capture(petName, file -> {
                    PetCameraController.setHideUiForCapture(false);
                    lastSavedName = file.getName();
                    savedToastTicks = 60;
                }));
    }

    @Override
    public void tick() {
        super.tick();
        tickCounter++;
        if (flashTicks > 0) {
            flashTicks--;
        }
        if (savedToastTicks > 0) {
            savedToastTicks--;
        }
        // The freeze is re-applied on every tick while the screen is open, not just once in
        // `init`.
        PetCameraController.tickFreezePet();
    }

    @Override
    protected void renderScreen(DrawContext ctx, int mouseX, int mouseY, float partialTick) {
        // While hidden, even the buttons and flash are skipped, so the capture shows only the
        // world.
        if (PetCameraController.isHideUiForCapture()) {
            return; // skip widgets and overlays while capturing
        }
        // Our full-screen overlays first
        drawVignette(ctx);
        drawCornerBrackets(ctx);
        drawCrosshair(ctx);
        drawInfoStrip(ctx);
        drawSavedToast(ctx);
        // Children (buttons) on top of the overlays
        callSuper(ctx, mouseX, mouseY, partialTick);
        // Shutter flash on top of everything
        drawShutterFlash(ctx);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: the viewfinder vignette drawn in renderScreen()
        // replaces the default background.
    }

    private void drawVignette(DrawContext ctx) {
        // The four fills cover the top band, the bottom band, and the left and right columns
        // between them, so no area is painted twice. The bottom band is later covered again by the
        // info strip background.
        int w = width, h = height;

        // 1. Solid vignette draw over the outer margins
        ctx.fill(0, 0, w, FRAME_MARGIN_TOP, VIGNETTE_COLOR);
        ctx.fill(0, h - INFO_STRIP_HEIGHT, w, h, VIGNETTE_COLOR);
        ctx.fill(0, FRAME_MARGIN_TOP, FRAME_MARGIN_X, h - INFO_STRIP_HEIGHT, VIGNETTE_COLOR);
        ctx.fill(w - FRAME_MARGIN_X, FRAME_MARGIN_TOP, w, h - INFO_STRIP_HEIGHT, VIGNETTE_COLOR);

        // 2. Thin outer rim around the viewfinder
        int vx1 = FRAME_MARGIN_X, vy1 = FRAME_MARGIN_TOP;
        int vx2 = w - FRAME_MARGIN_X, vy2 = h - INFO_STRIP_HEIGHT;
        // The rim is a one-pixel line lying just outside the viewfinder rectangle on all four
        // sides.
        int border = 0xFF222228;
        ctx.fill(vx1 - 1, vy1 - 1, vx2 + 1, vy1, border);
        ctx.fill(vx1 - 1, vy2, vx2 + 1, vy2 + 1, border);
        ctx.fill(vx1 - 1, vy1, vx1, vy2, border);
        ctx.fill(vx2, vy1, vx2 + 1, vy2, border);
    }

    private void drawCornerBrackets(DrawContext ctx) {
        int w = width, h = height;
        // The brackets are inset 6 px inside the viewfinder corners, and each is built from two
        // 14x2 bars.
        int vx1 = FRAME_MARGIN_X + 6, vy1 = FRAME_MARGIN_TOP + 6;
        int vx2 = w - FRAME_MARGIN_X - 6, vy2 = h - INFO_STRIP_HEIGHT - 6;
        int len = 14;
        int thick = 2;
        int color = ACCENT;

        // Top-left
        ctx.fill(vx1, vy1, vx1 + len, vy1 + thick, color);
        ctx.fill(vx1, vy1, vx1 + thick, vy1 + len, color);
        // Top-right
        ctx.fill(vx2 - len, vy1, vx2, vy1 + thick, color);
        ctx.fill(vx2 - thick, vy1, vx2, vy1 + len, color);
        // Bottom-left
        ctx.fill(vx1, vy2 - thick, vx1 + len, vy2, color);
        ctx.fill(vx1, vy2 - len, vx1 + thick, vy2, color);
        // Bottom-right
        ctx.fill(vx2 - len, vy2 - thick, vx2, vy2, color);
        ctx.fill(vx2 - thick, vy2 - len, vx2, vy2, color);
    }

    private void drawCrosshair(DrawContext ctx) {
        int cx = width / 2;
        // `cy` is the vertical middle of the viewfinder, not of the screen; with height 270 it is
        // (40 + 200) / 2 = 120.
        int cy = (FRAME_MARGIN_TOP + (height - INFO_STRIP_HEIGHT)) / 2;
        int color = 0xAAFFFFFF;
        // Small gap in middle
        ctx.fill(cx - 8, cy, cx - 2, cy + 1, color);
        ctx.fill(cx + 2, cy, cx + 8, cy + 1, color);
        ctx.fill(cx, cy - 8, cx + 1, cy - 2, color);
        ctx.fill(cx, cy + 2, cx + 1, cy + 8, color);
        // Center dot
        ctx.fill(cx - 1, cy - 1, cx + 1, cy + 1, color);
    }

    private void drawInfoStrip(DrawContext ctx) {
        int h = height;
        int stripY = h - INFO_STRIP_HEIGHT;
        // Solid info strip at the bottom
        ctx.fill(0, stripY, width, h, FRAME_BG);
        ctx.fill(0, stripY, width, stripY + 1, ACCENT);

        // Pet name on left
        String petName = Norvizo.getInstance().getStateManager().getPetName();
        if (petName == null || petName.isEmpty()) petName = "Pet";
        ctx.text(font, Component.literal("🐾 " + petName + " — Norvizo Camera"),
            20, stripY + 12, TEXT);

        // "Fake" camera metadata in center
        String fakeStats = "f/2.8  1/60s  ISO 400";
        int fakeWidth = font.width(fakeStats);
        ctx.text(font, Component.literal(fakeStats), (width - fakeWidth) / 2, stripY + 12, TEXT_DIM);

        // Recording indicator (blinks) — right side
        boolean blink = (tickCounter / 10) % 2 == 0;
        if (blink) {
            ctx.fill(width - 100, stripY + 12, width - 92, stripY + 20, RED_REC);
        }
        ctx.text(font, Component.literal("REC"), width - 88, stripY + 12, RED_REC);

        // Mode indicator under
        String modeText = PetCameraController.getMode() == PetCameraController.Mode.POV
            ? "POV MODE" : "SELFIE MODE";
        // The mode line sits 14 px above the screen bottom, below the name and stats line at
        // `stripY + 12`.
        ctx.centeredText(font, Component.literal(modeText), width / 2, stripY + INFO_STRIP_HEIGHT - 14, ACCENT);
    }

    private void drawSavedToast(DrawContext ctx) {
        // The toast needs both a running timer and a saved name, so nothing is drawn before the
        // first capture finishes.
        if (savedToastTicks <= 0 || lastSavedName == null) return;
        String text = "Saved: " + lastSavedName;
        int tw = font.width(text) + 24;
        int th = 22;
        int tx = width / 2 - tw / 2;
        int ty = FRAME_MARGIN_TOP + 12;
        // The background keeps alpha 0xDD until the last 20 ticks, then fades linearly. For
        // example, at 10 ticks the alpha is 10*221/20 = 110. The text itself is not faded.
        int alpha = savedToastTicks > 20 ? 0xDD : (savedToastTicks * 0xDD / 20);
        int bg = (alpha << 24) | 0x0A0A14;
        ctx.fill(tx, ty, tx + tw, ty + th, bg);
        ctx.fill(tx, ty, tx + tw, ty + 1, ACCENT);
        ctx.text(font, Component.literal(text), tx + 12, ty + 7, TEXT);
    }

    private void drawShutterFlash(DrawContext ctx) {
        if (flashTicks <= 0) return;
        // The alpha scales from 255 at 6 ticks to 42 at 1 tick; at 3 ticks it is 127, which gives
        // the colour 0x7FFFFFFF.
        int alpha = (flashTicks * 0xFF) / 6;
        int color = (alpha << 24) | 0xFFFFFF;
        ctx.fill(0, 0, width, height, color);
    }

    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // The controller is deactivated before the screen is cleared, so camera mode ends whenever
        // this screen closes.
        PetCameraController.deactivate();
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Intercept keys so Space/M don't bleed into gameplay while the screen is open
        if (event.key() == Keys.SPACE) {
            onSnapClicked();
            return true;
        }
        // 77 is the GLFW key code for M.
        if (event.key() == 77) { // M
            PetCameraController.toggleMode();
            modeButton.setMessage(modeLabel());
            return true;
        }
        // All other keys fall through to the base screen handling.
        return super.keyPressed(event);
    }
}
