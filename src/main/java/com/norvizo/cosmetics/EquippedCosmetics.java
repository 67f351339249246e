package com.norvizo.cosmetics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tracks which cosmetics are equipped on the active pet.
 */
public class EquippedCosmetics {
    private final Map<CosmeticType, CosmeticItem> equipped = new EnumMap<>(CosmeticType.class);

    public void equip(CosmeticItem item) {
        if (item == null) return;
        equipped.put(item.type(), item);
    }

    public void unequip(CosmeticType type) {
        equipped.remove(type);
    }

    public CosmeticItem getEquipped(CosmeticType type) {
        return equipped.get(type);
    }

    public boolean hasEquipped(CosmeticType type) {
        return equipped.containsKey(type);
    }

    public Map<CosmeticType, CosmeticItem> getAll() {
        return Map.copyOf(equipped);
    }

    public void clear() {
        equipped.clear();
    }

    /** Copy of the current state */
    public Map<CosmeticType, CosmeticItem> snapshot() {
        return new EnumMap<>(equipped);
    }

    /** Load equipped cosmetics from a map of cosmetic type name -> item id */
    public void loadFrom(Map<String, String> slotCosmetics) {
        equipped.clear();
        if (slotCosmetics == null) return;
        CosmeticRegistry.init();
        for (var entry : slotCosmetics.entrySet()) {
            try {
                CosmeticType type = CosmeticType.valueOf(entry.getKey());
                CosmeticItem item = CosmeticRegistry.getById(entry.getValue());
                if (item != null) {
                    equipped.put(type, item);
                }
            } catch (Exception e) {
                // Invalid slot or item — skip
            }
        }
    }

    /** Restore state from a snapshot */
    public void restoreFrom(Map<CosmeticType, CosmeticItem> snapshot) {
        equipped.clear();
        if (snapshot != null) {
            equipped.putAll(snapshot);
        }
    }
}
