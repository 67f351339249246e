/*
 * Wraps the platform's GUI graphics object behind one small drawing API, so screens, widgets and
 * HUDs draw through a single class. Every method forwards to the wrapped graphics; raw() hands the
 * wrapped object out for the few calls this class does not cover (texture blits, Screen's own
 * extractRenderState).
 */
package com.norvizo.compat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerSkin;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * DrawContext-based drawing API over {@link GuiGraphicsExtractor}. Colours are ARGB.
 */
public final class DrawContext {

    private final GuiGraphicsExtractor graphics;

    public DrawContext(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    /** The wrapped graphics object. */
    public GuiGraphicsExtractor raw() {
        return graphics;
    }

    /** Fills the rectangle between the corners (x1, y1) and (x2, y2). */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.fill(x1, y1, x2, y2, argb);
    }

    /** Draws a one-pixel border; unlike fill, this takes a width and a height. */
    public void outline(int x, int y, int width, int height, int argb) {
        graphics.outline(x, y, width, height, argb);
    }

    /** Left-aligned text without a shadow. */
    public void text(Font font, Component text, int x, int y, int argb) {
        graphics.text(font, text, x, y, argb, false);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        graphics.text(font, text, x, y, argb, shadow);
    }

    /** One wrapped line, as returned by Font.split. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        graphics.text(font, text, x, y, argb, false);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        graphics.text(font, text, x, y, argb, shadow);
    }

    /** Text centred horizontally on centerX. */
    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        graphics.centeredText(font, text, centerX, y, argb);
    }

    /** Clips the following draws to the rectangle between the corners, until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.enableScissor(x1, y1, x2, y2);
    }

    public void disableScissor() {
        graphics.disableScissor();
    }

    /** Draws a prepared entity render state inside the box (x1, y1)-(x2, y2). */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraRotation, int x1, int y1, int x2, int y2) {
        graphics.entity(state, scale, translation, rotation, cameraRotation, x1, y1, x2, y2);
    }

    /** Draws a living entity inside the box, turned towards (mouseX, mouseY). */
    public void renderEntityInInventory(int x1, int y1, int x2, int y2, int scale, float yOffset,
                                        float mouseX, float mouseY, LivingEntity entity) {
        graphics.renderEntityInInventory(x1, y1, x2, y2, scale, yOffset, mouseX, mouseY, entity);
    }

    /** Draws the face of a player skin as a size-by-size square. */
    public void drawPlayerFace(PlayerSkin skin, int x, int y, int size) {
        graphics.drawPlayerFace(skin, x, y, size);
    }
}
