/*
 * Shows saved pet photos as a scrolling four-column thumbnail grid and, after a thumbnail is
 * clicked, as one enlarged preview with Delete and Close Preview buttons. viewingPhoto acts as the
 * mode switch: renderScreen, mouseClicked and mouseScrolled all branch on it, and
 * rebuildViewerButtons keeps the two preview buttons' visibility in step with it. Each photo file
 * is read into a DynamicTexture, registered with the texture manager and cached by absolute path.
 * onClose releases all cached textures before returning to the parent screen. renderGrid stores
 * the scroll bounds that input handling reads, and mouseClicked repeats its grid geometry, so the
 * two must change together.
 */
package com.norvizo.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.norvizo.Norvizo;
import com.norvizo.camera.PetScreenshotHelper;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Photo gallery screen — browse saved pet photos.
 *
 * Displays a grid of thumbnails.
 * Click a thumbnail to see a full preview with its filename.
 */
public class PetGalleryScreen extends PetScreen {

    // Palette
    private static final int BG       = 0xEE08080C;
    private static final int CARD_BG  = 0xAA18181F;
    private static final int CARD_BORDER = 0xFF2A2A33;
    private static final int ACCENT   = 0xFF44AAFF;
    private static final int TEXT     = 0xFFEEEEEE;
    private static final int TEXT_DIM = 0xFF888888;

    /**
     * Grid layout in pixels: four columns of 140×84 thumbnails with 12 px gaps.
     */
    private static final int COLS = 4;
    private static final int THUMB_W = 140;
    private static final int THUMB_H = 84;
    private static final int GAP = 12;

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /**
     * Reloaded in init and after each delete.
     */
    private List<File> photos = List.of();
    /**
     * Keyed by absolute path so each file is decoded and registered at most once while the screen
     * is open.
     */
    private final Map<String, Identifier> textureCache = new HashMap<>();
    private File viewingPhoto = null; // null = grid mode, non-null = full preview
    private Button deleteButton;
    private Button backToGridButton;
    private int scrollOffset = 0;
    /**
     * Computed only in renderGrid; while it is 0, wheel input is ignored.
     */
    private int maxScrollOffset = 0;
    private boolean draggingScrollbar = false;
    /**
     * Written by renderGrid. Until the first grid render both bounds are 0, so every click falls
     * through to super.
     */
    private int scrollGridTop;
    private int scrollGridBottom;

    public PetGalleryScreen(Screen parent) {
        super(Component.literal("Norvizo Gallery"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // init can run again on resize, which also refreshes the list.
        photos = PetScreenshotHelper.listPhotos();

        // Top bar buttons
        addRenderableWidget(Button.builder(Component.literal("< Back"), b ->
                onClose())
                .bounds(12, 12, 60, 22).build());

        // Delete button (hidden by default, shown in preview mode)
        deleteButton = Button.builder(Component.literal("Delete"), b -> {
            // Deletes the file, returns to grid mode and relists, so the grid and count show the
            // new contents.
            if (viewingPhoto != null) {
                PetScreenshotHelper.deletePhoto(viewingPhoto);
                viewingPhoto = null;
                photos = PetScreenshotHelper.listPhotos();
                rebuildViewerButtons();
            }
        }).bounds(width - 80, 12, 68, 22).build();
        deleteButton.visible = false;
        addRenderableWidget(deleteButton);

        // Back to grid button (hidden by default)
        backToGridButton = Button.builder(Component.literal("Close Preview"), b -> {
            viewingPhoto = null;
            rebuildViewerButtons();
        }).bounds(width / 2 - 60, height - 30, 120, 22).build();
        backToGridButton.visible = false;
        addRenderableWidget(backToGridButton);
    }

    /**
     * Only toggles visibility; the buttons are created once in init.
     */
    private void rebuildViewerButtons() {
        boolean viewing = viewingPhoto != null;
        deleteButton.visible = viewing;
        backToGridButton.visible = viewing;
    }

    @Override
    protected void renderScreen(DrawContext ctx, int mouseX, int mouseY, float partialTick) {
        ctx.fill(0, 0, width, height, BG);

        // Starts at x 84, just right of the Back button, which ends at x 72.
        ctx.text(font, Component.literal("Norvizo Gallery"), 84, 17, TEXT);
        ctx.text(font, Component.literal(photos.size() + " photos"),
                width / 2 - 30, 17, TEXT_DIM);

        if (viewingPhoto != null) {
            renderFullView(ctx);
        } else {
            renderGrid(ctx, mouseX, mouseY);
        }

        // Widgets are drawn after the content so the buttons stay on top.
        callSuper(ctx, mouseX, mouseY, partialTick);
    }

    // ========== Thumbnail Grid ==========

    private void renderGrid(DrawContext ctx, int mouseX, int mouseY) {
        if (photos.isEmpty()) {
            ctx.centeredText(font,
                    Component.literal("No photos yet — take some with the Pet Camera!"),
                    width / 2, height / 2, TEXT_DIM);
            return;
        }

        // Total grid width is 4 × 152 − 12 = 596, centred; for width 640 the grid starts at x 22.
        int gridW = COLS * (THUMB_W + GAP) - GAP;
        int startX = (width - gridW) / 2;
        scrollGridTop = 50;
        scrollGridBottom = height - 20;
        // Row height adds 14 px under each thumbnail for the filename caption.
        int rowHeight = THUMB_H + GAP + 14;
        // Ceiling division; 9 photos need 3 rows.
        int rows = (photos.size() + COLS - 1) / COLS;
        int totalContentHeight = rows * rowHeight;
        int viewportHeight = scrollGridBottom - scrollGridTop;

        // Adds 10 px of bottom slack. With height 240 the viewport is 170, so 3 rows (330 px)
        // allow a maximum offset of 170.
        maxScrollOffset = Math.max(0, totalContentHeight - viewportHeight + 10);
        // Re-clamped every frame because a delete or resize can shrink the content below the
        // current offset.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));

        int startY = scrollGridTop - scrollOffset;

        // Enable scissor for grid area
        ctx.enableScissor(0, scrollGridTop, width, scrollGridBottom);

        for (int i = 0; i < photos.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int x = startX + col * (THUMB_W + GAP);
            int y = startY + row * rowHeight;

            // Skip if fully off-screen
            if (y + THUMB_H < scrollGridTop - 20 || y > scrollGridBottom + 20) continue;

            File photo = photos.get(i);
            // Hover also requires the pointer inside the viewport, so cards scrolled under the top
            // area don't highlight.
            boolean hovered = mouseX >= x && mouseX < x + THUMB_W
                    && mouseY >= y && mouseY < y + THUMB_H
                    && mouseY >= scrollGridTop && mouseY < scrollGridBottom;

            // Card border + background
            ctx.fill(x - 2, y - 2, x + THUMB_W + 2, y + THUMB_H + 16, CARD_BG);
            ctx.fill(x - 2, y - 2, x + THUMB_W + 2, y - 1, hovered ? ACCENT : CARD_BORDER);
            ctx.fill(x - 2, y + THUMB_H + 15, x + THUMB_W + 2, y + THUMB_H + 16, hovered ? ACCENT : CARD_BORDER);
            ctx.fill(x - 2, y - 2, x - 1, y + THUMB_H + 16, hovered ? ACCENT : CARD_BORDER);
            ctx.fill(x + THUMB_W + 1, y - 2, x + THUMB_W + 2, y + THUMB_H + 16, hovered ? ACCENT : CARD_BORDER);

            // Load/cache texture and draw thumbnail
            var id = loadTexture(photo);
            if (id != null) {
                // Draw size equals the stated texture size, so the whole image is scaled into the
                // 140×84 box.
                ctx.raw().blit(RenderPipelines.GUI_TEXTURED, id,
                        x, y, 0, 0,
                        THUMB_W, THUMB_H, THUMB_W, THUMB_H);
            } else {
                // Placeholder when loading failed; failures are not cached, so loading is retried
                // on each frame.
                ctx.fill(x, y, x + THUMB_W, y + THUMB_H, 0xFF222228);
                ctx.centeredText(font, Component.literal("..."),
                        x + THUMB_W / 2, y + THUMB_H / 2 - 4, TEXT_DIM);
            }

            // Short name below card
            String name = photo.getName();
            // Long names are cut to 17 characters plus "...", 20 in total.
            if (name.length() > 20) name = name.substring(0, 17) + "...";
            ctx.text(font, Component.literal(name),
                    x + 4, y + THUMB_H + 3, TEXT_DIM);
        }

        ctx.disableScissor();

        // Draw scrollbar if content overflows
        if (maxScrollOffset > 0) {
            int sbX = width - 10;
            int sbY = scrollGridTop;
            int sbW = 5;
            int sbH = scrollGridBottom - scrollGridTop;
            ctx.fill(sbX, sbY, sbX + sbW, sbY + sbH, 0x66000000);
            int vpH = scrollGridBottom - scrollGridTop;
            // Viewport plus maximum offset equals the content height plus the 10 px slack.
            int totalContentH = vpH + maxScrollOffset;
            // Thumb length is proportional to the visible fraction, at least 20 px; 170 of 340
            // gives 85.
            int sbThumbH = Math.max(20, sbH * vpH / totalContentH);
            // Widened to long before multiplying so the product cannot overflow int.
            int sbThumbY = sbY + (int) ((long)(sbH - sbThumbH) * scrollOffset / maxScrollOffset);
            ctx.fill(sbX, sbThumbY, sbX + sbW, sbThumbY + sbThumbH, ACCENT);
        }
    }

    // ========== Full Photo View ==========

    private void renderFullView(DrawContext ctx) {
        if (viewingPhoto == null) return;

        var id = loadTexture(viewingPhoto);
        if (id == null) {
            ctx.centeredText(font, Component.literal("Failed to load photo"),
                    width / 2, height / 2, TEXT);
            return;
        }

        // Scale to fit screen, maintaining 16:9 aspect ratio
        int maxW = width - 80;
        int maxH = height - 100;
        int drawW = maxW;
        int drawH = (int) (drawW * 9.0 / 16.0);
        if (drawH > maxH) {
            drawH = maxH;
            drawW = (int) (drawH * 16.0 / 9.0);
        }
        int drawX = (width - drawW) / 2;
        int drawY = (height - drawH) / 2 - 10;

        // Accent border
        ctx.fill(drawX - 3, drawY - 3, drawX + drawW + 3, drawY + drawH + 3, ACCENT);
        ctx.fill(drawX - 2, drawY - 2, drawX + drawW + 2, drawY + drawH + 2, 0xFF000000);

        ctx.raw().blit(RenderPipelines.GUI_TEXTURED, id,
                drawX, drawY, 0, 0,
                drawW, drawH, drawW, drawH);

        // Filename caption
        ctx.centeredText(font,
                Component.literal(viewingPhoto.getName()),
                width / 2, drawY + drawH + 8, TEXT);
    }

    // ========== Texture Loading ==========

    private Identifier loadTexture(File file) {
        String key = file.getAbsolutePath();
        var cached = textureCache.get(key);
        if (cached != null) return cached;

        try (var is = new FileInputStream(file)) {
            var img = NativeImage.read(is);
            // Named after the file so the texture can be identified.
            var dyn = new DynamicTexture(() -> "norvizo-photo-" + file.getName(), img);
            // Lowercases the name and replaces each character outside a–z, 0–9, '/', '.', '_' and
            // '-' with '_', because resource identifiers only accept those.
            var id = Identifier.fromNamespaceAndPath(
                    "norvizo", "gallery/" + file.getName().toLowerCase()
                            .replaceAll("[^a-z0-9/._-]", "_"));

            Minecraft.getInstance().getTextureManager().register(id, dyn);
            textureCache.put(key, id);
            return id;
        } catch (Exception e) {
            Norvizo.LOGGER.debug("Failed to load photo texture {}: {}", file.getName(), e.getMessage());
            return null;
        }
    }

    // ========== Input ==========

    @Override
    public boolean mouseClicked(MouseButtonEvent input, boolean doubleClick) {
        double mx = input.x();
        double my = input.y();
        // In preview mode, clicks go only to widgets, so the grid underneath cannot be hit.
        if (viewingPhoto != null) {
            // Preview mode is controlled by its buttons only
            return super.mouseClicked(input, doubleClick);
        }

        if (photos.isEmpty()) return super.mouseClicked(input, doubleClick);

        // Only process grid clicks within scroll area
        if (my < scrollGridTop || my >= scrollGridBottom)
            return super.mouseClicked(input, doubleClick);

        // Same geometry as renderGrid, using the offset that renderGrid last clamped.
        int gridW = COLS * (THUMB_W + GAP) - GAP;
        int startX = (width - gridW) / 2;
        int startY = scrollGridTop - scrollOffset;
        int rowHeight = THUMB_H + GAP + 14;

        for (int i = 0; i < photos.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int x = startX + col * (THUMB_W + GAP);
            int y = startY + row * rowHeight;

            // Only the image area counts as a hit, not the caption strip below it.
            if (mx >= x && mx < x + THUMB_W && my >= y && my < y + THUMB_H) {
                viewingPhoto = photos.get(i);
                rebuildViewerButtons();
                return true;
            }
        }

        return super.mouseClicked(input, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolls only in grid mode when content overflows, 30 px per notch, clamped to the stored
        // maximum.
        if (viewingPhoto == null && maxScrollOffset > 0) {
            scrollOffset -= (int)(dy * 30);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));
        }
        // The wheel event is always reported as handled.
        return true;
    }

    @Override
    public void onClose() {
        // Clean up loaded textures to free GPU memory
        for (var id : textureCache.values()) {
            Minecraft.getInstance().getTextureManager().release(id);
        }
        textureCache.clear();
        Minecraft.getInstance().setScreen(parent);
    }
}
