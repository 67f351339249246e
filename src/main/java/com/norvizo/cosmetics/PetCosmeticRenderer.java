package com.norvizo.cosmetics;

import com.norvizo.Norvizo;
import com.norvizo.state.PetStateManager;

import java.util.Map;

/**
 * Provides cosmetic data and logic for rendering on the pet.
 */
public class PetCosmeticRenderer {
    /**
     * Whether the active pet has any cosmetics equipped.
     */
    public static boolean shouldRender() {
        PetStateManager state = Norvizo.getInstance().getStateManager();
        return state != null && !state.getEquippedCosmetics().getAll().isEmpty();
    }

    /**
     * Get a summary of equipped cosmetics for display/debug.
     */
    public static String getEquippedSummary() {
        EquippedCosmetics equipped = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        Map<CosmeticType, CosmeticItem> all = equipped.getAll();
        if (all.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        for (var entry : all.entrySet()) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(entry.getValue().displayName());
        }
        return sb.toString();
    }
}
