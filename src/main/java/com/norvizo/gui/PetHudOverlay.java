/*
 * Draws the pet status panel in the top-left corner and a fading speech bubble above the screen
 * center. On each call, render reads the config, the pet state manager and the interaction
 * handler. It returns early when the HUD is disabled, there is no player, the GUI is hidden or no
 * pet type is set. The full panel shows the name, mood and three stat bars drawn by drawMiniBar,
 * then the bubble; the minimized panel shows only mood and name and skips the bubble.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.state.PetStateManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Pet HUD overlay with state indicator, interaction bubbles.
 * Shows pet info in top-left. Interaction bubbles above the screen center.
 * 
 * Uses DrawContext wrapper for drawing.
 */
public class PetHudOverlay {
    
    private static boolean visible = true;
    private static boolean minimized = false;

    /**
     * Top-left corner of the panel in GUI-scaled pixels; HUD_WIDTH also places the camera icon 20
     * pixels in from the panel's right edge.
     */
    private static final int HUD_X = 5;
    private static final int HUD_Y = 5;
    private static final int HUD_WIDTH = 110;
    /**
     * Pixel length of a bar at value 100; drawMiniBar scales the filled part against it.
     */
    private static final int BAR_WIDTH = 60;
    private static final int BAR_HEIGHT = 5;
    
    public static void toggle() {
        visible = !visible;
    }
    
    public static void toggleMinimize() {
        minimized = !minimized;
    }
    
    public static void setEnabled(boolean enabled) {
        visible = enabled;
    }
    
    public static boolean isVisible() {
        return visible;
    }
    
    public static void render(DrawContext g) {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        if (!config.isHudEnabled() || !visible) return;
        
        // The config value replaces whatever toggleMinimize set, on every frame.
        minimized = config.isHudMinimized();
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        
        PetStateManager state = Norvizo.getInstance().getStateManager();
        if (state.getPetType() == null) return;
        
        Font font = mc.font;
        int x = HUD_X;
        int y = HUD_Y;
        
        if (minimized) {
            int panelWidth = 80;
            // An 80 by 14 translucent strip (alpha 0x88), enough for one line of text.
            g.fill(x, y, x + panelWidth, y + 14, 0x88000000);
            String label = state.getMoodIcon() + " " + state.getPetName();
            g.text(font, Component.literal(label), x + 3, y + 3, 0xFFCCCCCC, true);
            return;
        }
        
        int panelHeight = 58;
        
        g.fill(x, y, x + HUD_WIDTH, y + panelHeight, 0xAA000000);
        g.outline(x, y, HUD_WIDTH, panelHeight, 0x44FFFFFF);
        
        // Pet name + level
        String nameLevel = state.getPetName() + " Lv." + state.getLevel();
        g.text(font, Component.literal(nameLevel), x + 4, y + 3, 0xFFFFFFFF, true);
        
        // Mood
        String moodText = state.getMoodIcon() + " " + state.getMoodDisplay();
        g.text(font, Component.literal(moodText), x + 4, y + 14, state.getMoodColor(), true);
        
        // Camera + minimize indicators
        int camX = x + HUD_WIDTH - 20;
        int camY = y + 3;
        g.text(font, Component.literal("\uD83D\uDCF7"), camX, camY, 0xFFCCCCCC, true);
        g.text(font, Component.literal("."), camX + 12, camY, 0xFF888888, true);
        
        // Hunger/Energy/Happiness bars
        y += 25;
        drawMiniBar(g, font, x + 4, y, "\u2764", state.getHunger(), 0xFF44BB44);
        drawMiniBar(g, font, x + 4, y + 10, "\u26A1", state.getEnergy(), 0xFF44AAFF);
        drawMiniBar(g, font, x + 4, y + 20, "\u2605", state.getHappiness(), 0xFFFFAA00);
        
        // Interaction bubble
        renderBubble(g, font);
    }
    
    private static void renderBubble(DrawContext g, Font font) {
        String bubble = PetInteractionHandler.getCurrentBubble();
        if (bubble == null) return;
        
        float opacity = PetInteractionHandler.getBubbleOpacity();
        // Background alpha tops out at 200 while text uses 255, so the box stays slightly
        // see-through; opacity 0.5 gives alpha 100, and anything rounding to 0 draws nothing.
        int alpha = (int)(opacity * 200);
        if (alpha <= 0) return;
        
        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        
        PetStateManager state = Norvizo.getInstance().getStateManager();
        String prefix = state.getPetName() + ": ";
        int textWidth = font.width(prefix + bubble);
        // Capping at screenW - 40 keeps at least a 20-pixel margin on each side once bx centers
        // it.
        int bubbleW = Math.min(textWidth + 16, screenW - 40);
        int bubbleH = 18;
        
        int bx = (screenW - bubbleW) / 2;
        int by = screenH / 2 - 60;
        
        // Alpha is shifted into the top byte and combined with the RGB part to form an ARGB color.
        g.fill(bx, by, bx + bubbleW, by + bubbleH, (alpha << 24) | 0x151520);
        g.outline(bx, by, bubbleW, bubbleH, (alpha << 24) | 0x6644AA);
        
        int prefixColor = ((int)(opacity * 255) << 24) | 0xCC88FF;
        int textColor = ((int)(opacity * 255) << 24) | 0xFFFFFF;
        
        g.text(font, Component.literal(prefix), bx + 5, by + 5, prefixColor, true);
        int prefixWidth = font.width(prefix);
        
        String msg = bubble;
        // Room for the message is the bubble width minus the prefix and 12 pixels of padding; if
        // it doesn't fit, characters are dropped one at a time until message plus "..." fits or
        // the message is empty.
        if (font.width(msg) > bubbleW - prefixWidth - 12) {
            while (font.width(msg + "...") > bubbleW - prefixWidth - 12 && msg.length() > 0) {
                msg = msg.substring(0, msg.length() - 1);
            }
            msg = msg + "...";
        }
        g.text(font, Component.literal(msg), bx + 5 + prefixWidth, by + 5, textColor, true);
    }
    
    private static void drawMiniBar(DrawContext g, Font font, int x, int y,
                                     String label, double value, int color) {
        g.text(font, Component.literal(label), x, y, 0xFF999999, true);
        
        int barX = x + 10;
        g.fill(barX, y + 1, barX + BAR_WIDTH, y + 1 + BAR_HEIGHT, 0xFF222222);
        
        // Filled width is proportional to value, e.g. 45 gives 60 * 0.45 = 27 pixels.
        int fillW = (int)(BAR_WIDTH * (value / 100.0));
        // Above 60 uses the stat's own color, above 30 up to 60 yellow, 30 or below red.
        int fillColor = value > 60 ? color : (value > 30 ? 0xFFBBBB22 : 0xFFBB4444);
        g.fill(barX, y + 1, barX + fillW, y + 1 + BAR_HEIGHT, fillColor);
        
        // %.0f rounds the value to a whole number, e.g. 72.6 shows as 73.
        g.text(font, Component.literal(String.format("%.0f", value)),
                barX + BAR_WIDTH + 3, y, 0xFF888888, true);
    }
}
