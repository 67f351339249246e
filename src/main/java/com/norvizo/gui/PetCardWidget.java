/*
 * Draws one 80x100 pet-selection card with an animated entity preview, name, tier badge, price, an
 * optional "Tiny" toggle and a lock overlay. A click either toggles baby mode in the config (and
 * respawns the pet when this card is selected) or passes the pet type to the `onClick` callback.
 * Each card takes its own animation phase, speed, range and style from the pet type's ordinal. The
 * time base is static state shared by all cards and advanced at most once per millisecond, so
 * every card runs off one clock. `renderPetWidget` and `onClick` compute the Tiny label bounds the
 * same way, so the two must change together.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetWidget;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.registry.PetType;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * A card widget for selecting a pet with idle animation.
 */
public class PetCardWidget extends PetWidget {
    // Card size
    private static final int CARD_WIDTH = 80;
    private static final int CARD_HEIGHT = 100;
    
    private final PetType petType;
    private final Consumer<PetType> onClick;
    private boolean selected;
    private boolean locked;
    private final float animPhase;
    private final float animSpeed;
    private final float animRange;
    private final int animStyle;
    // Animation delta-time tracking (persists across card instances)
    private static long lastFrameTime = 0;
    private static float smoothTime = 0;
    
    public PetCardWidget(int x, int y, PetType petType, boolean selected, 
                         Consumer<PetType> onClick) {
        // This constructor always creates an unlocked card.
        this(x, y, petType, selected, false, onClick);
    }
    
    public PetCardWidget(int x, int y, PetType petType, boolean selected, 
                         boolean locked, Consumer<PetType> onClick) {
        super(x, y, CARD_WIDTH, CARD_HEIGHT, Component.literal(petType.getDisplayName()));
        this.petType = petType;
        this.selected = selected;
        this.locked = locked;
        this.onClick = onClick;
        
        // Unique animation parameters based on pet ordinal
        int seed = petType.ordinal();
        this.animPhase = seed * 2.3f;               // Staggered phases
        this.animSpeed = 0.4f + (seed % 5) * 0.15f; // Speed varies 0.4-1.0
        this.animRange = 15.0f + (seed % 4) * 5.0f; // Range varies 15-30
        this.animStyle = seed % 3;                    // 3 movement styles
    }
    
    public PetType getPetType() {
        return petType;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public boolean isLocked() {
        return locked;
    }
    
    @Override
    protected void renderPetWidget(DrawContext ctx, int mouseX, int mouseY, float partialTick) {
        // Delta-clamped time accumulation — unique miniature animations
        long now = System.currentTimeMillis();
        // When several cards render in the same millisecond, only the first one advances time. The
        // step is capped at 50 ms: after a 2 s gap, `max(last, now - 50)` gives 50 ms, so only
        // 0.05 s is added and the animation does not jump.
        if (now != lastFrameTime) {
            float dt = (now - Math.max(lastFrameTime, now - 50)) * 0.001f;
            smoothTime += dt;
            lastFrameTime = now;
        }
        
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        
        // Card background — locked cards use a darker tint
        int bgColor;
        int borderColor;
        // Locked cards use purple-grey tints. In both branches selected takes priority over
        // hovered, which takes priority over the default colour.
        if (locked) {
            bgColor = selected ? 0xFF2A2233 : (isHovered() ? 0xFF221E28 : 0xFF181618);
            borderColor = selected ? 0xFF554466 : (isHovered() ? 0xFF443355 : 0xFF2A2A33);
        } else {
            bgColor = selected ? 0xFF2A3A2A : (isHovered() ? 0xFF252535 : 0xFF1A1A1A);
            borderColor = selected ? 0xFF44FF44 : (isHovered() ? 0xFF5555AA : 0xFF333333);
        }
        
        ctx.fill(getX(), getY(), getX() + width, getY() + height, bgColor);
        ctx.outline(getX(), getY(), width, height, borderColor);
        
        // Selection glow
        if (selected) {
            // This second outline, inside the border, is a semi-transparent green.
            ctx.outline(getX() + 1, getY() + 1, width - 2, height - 2, 0x3344FF44);
        }
        
        // Pet entity preview with unique animation
        int iconCenterX = getX() + width / 2;
        
        // Compute miniature animation values per style
        float t = smoothTime * animSpeed + animPhase;
        float idleYaw; float idlePitch;
        switch (animStyle) {
            case 0: // Smooth sine wave
                idleYaw = (float)(Math.sin(t) * animRange);
                idlePitch = (float)(Math.sin(t * 0.7f) * 2.0);
                break;
            // Squaring the sine while keeping its sign flattens values near zero. The head lingers
            // near either side and passes the centre quickly.
            case 1: { // Quick snap-look hold
                float lookPhase = (float)Math.sin(t * 0.8f);
                idleYaw = lookPhase * lookPhase * Math.signum(lookPhase) * animRange;
                idlePitch = (float)(Math.cos(t * 0.5f) * 4.0);
                break;
            }
            // This branch handles style 2, the only other value `seed % 3` can produce.
            default: // Lazy oscillation
                idleYaw = (float)(Math.sin(t) * animRange * 0.7f);
                idlePitch = (float)(Math.sin(t * 2.0f) * 5.0);
                break;
        }
        
        // Render animated entity in the icon area
        boolean baby = Norvizo.getInstance().getConfig().isBabyMode();
        LivingEntity previewEntity = EntityPreviewRenderer.getPreviewEntity(petType, baby);
        if (previewEntity != null) {
            // The tint override is cleared before each draw, so the card shows the entity without
            // one.
            EntityPreviewRenderer.clearEntityTintOverride(previewEntity);
            EntityPreviewRenderer.renderEntityWithRotation(
                ctx, getX() + 8, getY() + 5, getX() + width - 8, getY() + 55,
                18, idleYaw, idlePitch, previewEntity);
        } else {
            // Fallback: box outlined in the tier color
            int boxColor = petType.getTier().getColor();
            ctx.fill(iconCenterX - 15, getY() + 15, iconCenterX + 15, getY() + 45, 0xFF252525);
            ctx.outline(iconCenterX - 15, getY() + 15, 30, 30, boxColor);
            // Draw pet type initial as fallback
            String initial = petType.getDisplayName().substring(0, 1).toUpperCase();
            ctx.centeredText(font, Component.literal(initial), iconCenterX, getY() + 25, 0xFFCCCCCC);
        }
        
        // Pet name below the preview
        ctx.centeredText(font, Component.literal(petType.getDisplayName()), 
            iconCenterX, getY() + 60, 0xFFFFFFFF);
        
        // Tier label and price
        String tierLabel = petType.getTier().getLabel();
        int tierColor = petType.getTier().getColor();
        int tierWidth = font.width(tierLabel) + 6;
        int tierX = iconCenterX - tierWidth / 2;
        
        ctx.fill(tierX, getY() + 73, tierX + tierWidth, getY() + 84, 
            (tierColor & 0xFFFFFF) | 0x33000000);
        ctx.outline(tierX, getY() + 73, tierWidth, 11, tierColor);
        ctx.centeredText(font, Component.literal(tierLabel), iconCenterX, getY() + 75, tierColor);
        
        // Show price for non-FREE pets
        if (petType.getTier() != PetType.PetTier.FREE) {
            // FREE-tier cards show no price; other tiers look up their cost through
            // `PetWardrobeScreen.tierPrice`.
            int cost = PetWardrobeScreen.tierPrice(petType.getTier());
            ctx.centeredText(font, Component.literal("\uD83E\uDDB4 " + cost), 
                iconCenterX, getY() + 86, 0xFFFFAA00);
        }
        
        // Baby toggle label for pets that support it
        if (petType.supportsBaby()) {
            boolean isBaby = Norvizo.getInstance().getConfig().isBabyMode();
            String babyLabel = "Tiny";
            int labelW = font.width(babyLabel) + 6;
            // The label is right-aligned 2 px from the card edge, at the top, and is 10 px tall.
            // `onClick` repeats this calculation for hit-testing.
            int labelX = getX() + width - labelW - 2;
            int labelY = getY() + 2;
            
            if (isBaby) {
                ctx.fill(labelX, labelY, labelX + labelW, labelY + 10, 0x44FF88FF);
                ctx.outline(labelX, labelY, labelW, 10, 0xFFFF88FF);
                ctx.centeredText(font, Component.literal(babyLabel), labelX + labelW / 2, labelY + 1, 0xFFFF88FF);
            } else {
                ctx.centeredText(font, Component.literal(babyLabel), labelX + labelW / 2, labelY + 1, 0xFF444444);
            }
        }
        
        // Locked overlay
        if (locked) {
            ctx.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0x88000000);
            ctx.centeredText(font, Component.literal("⚿"), 
                iconCenterX, getY() + 88, 0xFFFF6666);
        }
    }
    
    /**
     * The label bounds are checked inclusively on both edges. The locked state is not checked
     * here, so locked cards also reach the callback.
     */
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Check if clicked on the baby label region
        if (petType.supportsBaby()) {
            int labelW = Minecraft.getInstance().font.width("Tiny") + 6;
            int labelX = getX() + width - labelW - 2;
            int labelY = getY() + 2;
            if (event.x() >= labelX && event.x() <= labelX + labelW
                    && event.y() >= labelY && event.y() <= labelY + 10) {
                NorvizoConfig config = Norvizo.getInstance().getConfig();
                config.setBabyMode(!config.isBabyMode());
                // If this pet is currently selected, respawn to reflect the change
                if (selected && Minecraft.getInstance().level != null) {
                    Norvizo.getInstance().getSpawnHandler().respawnPet();
                }
                // Returning here keeps a click on the label from also selecting the pet.
                return;
            }
        }
        onClick.accept(petType);
    }
    
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        // Narration reads the card's message, which is the pet's display name set in the
        // constructor.
        defaultButtonNarrationText(narration);
    }
    
    public static int getCardWidth() {
        return CARD_WIDTH;
    }
    
    public static int getCardHeight() {
        return CARD_HEIGHT;
    }
}
