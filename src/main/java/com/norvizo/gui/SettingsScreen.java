/*
 * Builds a settings screen in which each button flips one config flag and relabels itself, plus a
 * hand-drawn slider for chatter frequency. init lays the buttons out from the top and records
 * where the slider goes. The mouse handlers use that recorded position to start, follow and end a
 * drag, writing each new value to the config as it changes. renderScreen draws the backdrop,
 * slider, labels and status lines, then the widgets and the top bar over them. Closing the screen
 * pushes the settings to the backend.
 */
package com.norvizo.gui;

import com.norvizo.BuildInfo;
import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.update.UpdateChecker;


import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Settings screen for cosmetic toggles, HUD options and chatter frequency.
 * Changes are written to the config immediately.
 */
public class SettingsScreen extends PetScreen {

    /**
     * Slider position from 0 to 1. It is seeded from the config in init and updated on each click
     * or drag inside the slider.
     */
    private float chatterSliderValue;
    /**
     * True from a left click inside the slider's hit box until the left button is released. Drags
     * move the slider only while this is set.
     */
    private boolean draggingChatter = false;
    /**
     * Computed at the end of init from how many buttons were laid out. The mouse handlers and
     * renderScreen all read it, so the hit box matches where the slider is drawn.
     */
    private int sliderY;

    public SettingsScreen() {
        super(Component.literal("Norvizo Settings"));
    }

    @Override
    protected void init() {
        super.init();

        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        NorvizoConfig config = Norvizo.getInstance().getConfig();
        // Re-read on every init, so the slider reflects the stored value whenever the screen is
        // built again.
        chatterSliderValue = config.getChatterFrequency();

        int centerX = width / 2;
        // Buttons are 200×20, centred, starting at y=45 and placed 25 px apart.
        int y = 45;
        int w = 200;
        int h = 20;
        int gap = 25;

        // Back button
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
            // Back always opens a new PetWardrobeScreen rather than returning to the screen that
            // opened this one.
            minecraft.setScreen(new PetWardrobeScreen());
        }).bounds(8, 5, 55, 18).build());

        // HUD toggle
        addRenderableWidget(Button.builder(
            Component.literal("HUD: " + (config.isHudEnabled() ? "ON" : "OFF")),
            b -> {
                // Each toggle writes the config first and then rebuilds its label from the stored
                // value, so the label shows what was saved. The HUD toggle also forwards the new
                // value to PetHudOverlay.
                config.setHudEnabled(!config.isHudEnabled());
                b.setMessage(Component.literal("HUD: " + (config.isHudEnabled() ? "ON" : "OFF")));
                PetHudOverlay.setEnabled(config.isHudEnabled());
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        addRenderableWidget(Button.builder(
            Component.literal("HUD Style: " + (config.isHudMinimized() ? "Minimal" : "Full")),
            b -> {
                config.setHudMinimized(!config.isHudMinimized());
                b.setMessage(Component.literal("HUD Style: " + (config.isHudMinimized() ? "Minimal" : "Full")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Abilities toggle
        addRenderableWidget(Button.builder(
            Component.literal("Pet Abilities: " + (config.isAbilitiesEnabled() ? "ON" : "OFF")),
            b -> {
                config.setAbilitiesEnabled(!config.isAbilitiesEnabled());
                b.setMessage(Component.literal("Pet Abilities: " + (config.isAbilitiesEnabled() ? "ON" : "OFF")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Bubbles toggle
        addRenderableWidget(Button.builder(
            Component.literal("Chat Bubbles: " + (config.isBubblesEnabled() ? "ON" : "OFF")),
            b -> {
                config.setBubblesEnabled(!config.isBubblesEnabled());
                b.setMessage(Component.literal("Chat Bubbles: " + (config.isBubblesEnabled() ? "ON" : "OFF")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Trails toggle
        addRenderableWidget(Button.builder(
            Component.literal("Particle Trails: " + (config.isTrailsEnabled() ? "ON" : "OFF")),
            b -> {
                config.setTrailsEnabled(!config.isTrailsEnabled());
                b.setMessage(Component.literal("Particle Trails: " + (config.isTrailsEnabled() ? "ON" : "OFF")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Name tag toggle
        addRenderableWidget(Button.builder(
            Component.literal("Name Tag: " + (config.isNameTagEnabled() ? "ON" : "OFF")),
            b -> {
                config.setNameTagEnabled(!config.isNameTagEnabled());
                b.setMessage(Component.literal("Name Tag: " + (config.isNameTagEnabled() ? "ON" : "OFF")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Sounds toggle
        addRenderableWidget(Button.builder(
            Component.literal("Sound Effects: " + (config.isSoundsEnabled() ? "ON" : "OFF")),
            b -> {
                config.setSoundsEnabled(!config.isSoundsEnabled());
                b.setMessage(Component.literal("Sound Effects: " + (config.isSoundsEnabled() ? "ON" : "OFF")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Hide/Show pet toggle
        addRenderableWidget(Button.builder(
            Component.literal("Pet Visibility: " + (config.isPetHidden() ? "Hidden" : "Shown")),
            b -> {
                // The flag is flipped before applyPetVisibility is called, so the call runs after
                // the new value is stored.
                config.setPetHidden(!config.isPetHidden());
                Norvizo.getInstance().getSpawnHandler().applyPetVisibility();
                b.setMessage(Component.literal("Pet Visibility: " + (config.isPetHidden() ? "Hidden" : "Shown")));
            }).bounds(centerX - w / 2, y, w, h).build());
        y += gap;

        // Update button (only if available)
        UpdateChecker.UpdateResult update = UpdateChecker.getCachedResult();
        // A null cached result, or one with no update available, means no button and no extra
        // spacing.
        if (update != null && update.updateAvailable()) {
            // Adds 5 px of extra space above the update button.
            y += 5;
            addRenderableWidget(Button.builder(
                Component.literal("Update Available: v" + update.latestVersion()),
                b -> {
                    try {
                        // Any failure to launch the browser is swallowed without feedback.
                        ShopPurchaseHelper.openUrl("https://modrinth.com/mod/norvizo");
                    } catch (Exception ignored) {}
                }).bounds(centerX - w / 2, y, w, h).build());
            y += gap;
        }
        // Example: with the eight toggles, y ends at 45 + 8×25 = 245, so sliderY is 260. With the
        // update button, y is 275 and sliderY is 290. The 15 px leaves room for the label drawn at
        // sliderY - 12.
        sliderY = y + 15;
    }

    private int getSliderY() {
        return sliderY;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The hit box is 200 px wide starting at width/2 - 100 and 20 px tall starting at sliderY,
        // matching the track drawn in renderScreen. Only the left button (0) starts a drag.
        int sliderX = width / 2 - 100;
        int sliderY = getSliderY();
        if (event.button() == 0 && event.x() >= sliderX && event.x() <= sliderX + 200
                && event.y() >= sliderY && event.y() <= sliderY + 20) {
            draggingChatter = true;
            updateChatterSlider(event.x(), sliderX);
            return true;
        }
        // Clicks outside the slider go to the normal widget handling, including the toggle
        // buttons.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A release ends a drag only if one started; other releases go to the default handling.
        if (event.button() == 0 && draggingChatter) {
            draggingChatter = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double mouseDX, double mouseDY) {
        // Only the x position matters while dragging, so the pointer can leave the bar vertically
        // and still move the value.
        if (draggingChatter && event.button() == 0) {
            int sliderX = width / 2 - 100;
            updateChatterSlider(event.x(), sliderX);
            return true;
        }
        return super.mouseDragged(event, mouseDX, mouseDY);
    }

    private void updateChatterSlider(double mouseX, int sliderX) {
        // Clamps to the 0–1 range. Example: with sliderX=100, mouseX=150 gives 0.25 and mouseX=350
        // gives 1. The config is written on every call, so a drag writes many times.
        chatterSliderValue = (float) Math.max(0, Math.min(1, (mouseX - sliderX) / 200.0));
        Norvizo.getInstance().getConfig().setChatterFrequency(chatterSliderValue);
    }

    @Override
    public void renderScreen(DrawContext graphics, int mouseX, int mouseY, float partialTick) {
        // Full-screen dim first, then a 28 px header band; later fills draw over earlier ones.
        graphics.fill(0, 0, width, height, 0xE0101010);
        graphics.fill(0, 0, width, 28, 0xFF1A1A1A);
        graphics.centeredText(font, Component.literal("Norvizo Settings"), width / 2, 9, 0xFFFFFFFF);

        int sliderX = width / 2 - 100;
        int sliderY = getSliderY();
        graphics.text(font, Component.literal("Chatter Frequency"), sliderX, sliderY - 12, 0xFFAAAAAA);

        // Track
        graphics.fill(sliderX, sliderY + 6, sliderX + 200, sliderY + 14, 0xFF333333);
        // Filled
        int filledWidth = (int)(200 * chatterSliderValue);
        // The filled part spans 200 × value px. Example: 0.25 gives 50 px, with the 6 px handle
        // centred on its end.
        graphics.fill(sliderX, sliderY + 6, sliderX + filledWidth, sliderY + 14, 0xFF44AAFF);
        // Handle
        graphics.fill(sliderX + filledWidth - 3, sliderY + 3, sliderX + filledWidth + 3, sliderY + 17, 0xFFFFFFFF);

        // Each bound is exclusive. Example: 0.25 falls below 0.3 and reads "Occasional", while
        // exactly 0.05 reads "Quiet".
        String label = chatterSliderValue < 0.05f ? "Silent" : chatterSliderValue < 0.15f ? "Quiet"
            : chatterSliderValue < 0.3f ? "Occasional" : chatterSliderValue < 0.5f ? "Normal"
            : chatterSliderValue < 0.7f ? "Chatty" : chatterSliderValue < 0.85f ? "Very Chatty" : "Super Chatty";
        graphics.centeredText(font, Component.literal(label), sliderX + 100, sliderY + 20, 0xFFCCCCCC);

        // Tick marks
        for (int i = 0; i <= 6; i++) {
            // Seven ticks at integer offsets 0, 33, 66, 100, 133, 166 and 200, dividing the track
            // into sixths.
            int tx = sliderX + (200 * i / 6);
            graphics.fill(tx, sliderY + 14, tx + 1, sliderY + 17, 0xFF555555);
        }

        graphics.text(font, Component.literal("Norvizo " + BuildInfo.BUILD), 10, height - 12, 0xFF444444);

        // API connection status
        String apiUrl = Norvizo.getInstance().getConfig().getApiUrl();
        graphics.text(font, Component.literal("API: " + apiUrl), 10, height - 24, 0xFF555555);
        boolean authed = Norvizo.getInstance().getBackendClient().isAuthenticated();
        graphics.text(font, Component.literal("Backend: " + (authed ? "Connected" : "Offline")), 10, height - 36,
            authed ? 0xFF44FF44 : 0xFF888888);

        // Widgets are drawn after the custom content, and the top bar is drawn last so it sits on
        // top.
        callSuper(graphics, mouseX, mouseY, partialTick);
        TopBarRenderer.render(graphics, font, width);
    }

    @Override
    public void removed() {
        super.removed();
        // A pull merges the backend's settings, so push the ones changed here.
        Norvizo.getInstance().getSyncManager().pushToBackend();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
