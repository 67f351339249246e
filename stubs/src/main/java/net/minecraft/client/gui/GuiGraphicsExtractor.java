/* Stand-in for the host class net.minecraft.client.gui.GuiGraphicsExtractor: only what the mod calls.
 * Draws nothing: it records what is drawn (text, filled rectangles, outlines, images, entities as a text
 * line naming their type) so the stand-in host can print a frame. Items wholly outside the current
 * scissor area are left out. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerSkin;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    /** One drawn item; kind is text, fill, outline, image or face. */
    public record Drawn(String kind, int x, int y, int width, int height, String text, int color) {}

    public final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    /** The strings of the text items, in drawing order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.kind().equals("text")) out.add(d.text());
        }
        return out;
    }

    private void record(String kind, int x, int y, int width, int height, String text, int color) {
        int[] s = scissors.peek();
        if (s != null && (x >= s[2] || y >= s[3] || x + width <= s[0] || y + height <= s[1])) return;
        drawn.add(new Drawn(kind, x, y, width, height, text, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), null, color);
    }

    public void outline(int x, int y, int width, int height, int color) {
        record("outline", x, y, width, height, null, color);
    }

    /**
     * The shadow flag is ignored here, while the game's text call draws a drop shadow when it is
     * true.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, font.width(text), font.lineHeight, text, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        text(font, s, centerX - font.width(s) / 2, y, color, true);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // The rectangle is pushed as given, whereas the game intersects a nested scissor area with
        // the enclosing one, so an inner item outside the outer area may be recorded here.
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        // Popping an empty stack does nothing here, whereas the game's scissor stack throws an
        // underflow error.
        scissors.poll();
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        record("image", x, y, width, height, String.valueOf(texture), -1);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraRotation, int x1, int y1, int x2, int y2) {
        record("text", x1, y1, x2 - x1, y2 - y1, "[entity " + state.entityType + "]", -1);
    }

    public void renderEntityInInventory(int x1, int y1, int x2, int y2, int scale, float yOffset,
                                        float mouseX, float mouseY, LivingEntity entity) {
        record("text", x1, y1, x2 - x1, y2 - y1, "[entity " + entity.getType() + "]", -1);
    }

    public void drawPlayerFace(PlayerSkin skin, int x, int y, int size) {
        record("face", x, y, size, size, null, -1);
    }
}
