package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.entity.PetEntityFactory;
import com.norvizo.registry.PetType;
import com.norvizo.state.PetStateManager;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders the local player's pet on the main menu via a persistent mannequin entity.
 */
public class TitlePetRenderer {

    private static final Map<LivingEntity, EquippedCosmetics> titleCosmetics =
            new WeakHashMap<>();

    // Persistent mannequin entity — re-used across frames so it doesn't spawn every render
    private static LivingEntity mannequin = null;
    private static PetType cachedType = null;

    public static void register(LivingEntity entity, EquippedCosmetics cosmetics) {
        titleCosmetics.put(entity, cosmetics);
    }

    public static EquippedCosmetics getCosmetics(LivingEntity entity) {
        return titleCosmetics.get(entity);
    }

    public static boolean isTitleMannequin(LivingEntity entity) {
        return titleCosmetics.containsKey(entity);
    }

    /**
     * Ensure the mannequin entity exists and is up-to-date with the current selected pet.
     * Call this once per render frame before rendering.
     */
    public static void prepareMannequin() {
        PetType currentType = Norvizo.getInstance().getConfig().getSelectedPetType();
        if (currentType == null) {
            mannequin = null;
            cachedType = null;
            return;
        }

        // Rebuild mannequin if type changed or entity went null/removed
        boolean needsRebuild = currentType != cachedType
                || mannequin == null
                || mannequin.isRemoved();

        if (needsRebuild) {
            Minecraft client = Minecraft.getInstance();
            mannequin = null;
            // Requires a live world — only create if we have one
            if (client.level != null) {
                try {
                    mannequin = PetEntityFactory.create(currentType, client.level, false);
                } catch (Exception e) {
                    mannequin = null;
                }
            }
            if (mannequin == null) {
                // Fallback: use the preview entity cache (no world needed)
                mannequin = EntityPreviewRenderer.getPreviewEntity(currentType, false);
            }
            cachedType = currentType;
        }

        // Apply tint override each frame
        if (mannequin != null) {
            PetStateManager state = Norvizo.getInstance().getStateManager();
            int tint = state.getTintColor();
            if (tint != 0) {
                EntityPreviewRenderer.setEntityTintOverride(mannequin, tint);
            } else {
                EntityPreviewRenderer.clearEntityTintOverride(mannequin);
            }
            // Sync cosmetics
            EquippedCosmetics cosmetics = new EquippedCosmetics();
            EquippedCosmetics saved = state.getEquippedCosmetics();
            if (saved != null && !saved.getAll().isEmpty()) {
                for (CosmeticItem item : saved.getAll().values()) {
                    cosmetics.equip(item);
                }
            }
            titleCosmetics.put(mannequin, cosmetics);
        }
    }

    /**
     * Render the pet mannequin at a fixed position on the left of the title screen,
     * turning toward the mouse.
     */
    public static void render(DrawContext graphics, int screenWidth, int screenHeight, int mouseX, int mouseY) {
        prepareMannequin();
        if (mannequin == null) return;

        // Fixed position beside the player, slightly below the vertical center
        int playerX = 55, playerCenterY = screenHeight / 2;
        int size = 25;

        // Compute yaw from mouse position relative to the pet's center
        int petCenterX = playerX + 35;
        int petCenterY = playerCenterY + 40;
        float yaw = -(float) Math.atan2(mouseX - petCenterX, 100.0) * 40.0f;
        // Pitch: map mouse Y to a limited range
        float pitch = (float) Math.atan2(petCenterY - mouseY, 100.0) * 20.0f;

        EntityPreviewRenderer.renderEntityWithRotation(graphics,
                petCenterX - size, petCenterY - size,   // abs1
                petCenterX + size, petCenterY + size,   // abs2
                size, yaw, pitch, mannequin);
    }

    /** Drops the mannequin and all registered title cosmetics. */
    public static void invalidate() {
        mannequin = null;
        cachedType = null;
        titleCosmetics.clear();
    }
}
