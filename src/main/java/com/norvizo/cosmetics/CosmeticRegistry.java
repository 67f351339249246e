package com.norvizo.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;
import com.norvizo.data.CosmeticOwnershipCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of all available cosmetic items.
 * Populated from the backend catalog.
 */
public class CosmeticRegistry {
    private static final List<CosmeticItem> ALL_COSMETICS = new ArrayList<>();
    private static volatile boolean initialized = false;

    /**
     * Load cosmetics from the backend catalog response.
     * Called when the catalog is fetched from the API.
     */
    public static void loadFromCatalog(JsonArray cosmetics) {
        List<CosmeticItem> items = new ArrayList<>();
        for (JsonElement elem : cosmetics) {
            JsonObject c = elem.getAsJsonObject();
            String id = c.get("id").getAsString();
            String name = c.has("name") ? c.get("name").getAsString() : id;
            String desc = c.has("description") ? c.get("description").getAsString() : "";
            String slot = c.has("slot") ? c.get("slot").getAsString() : "head";
            String tierStr = c.has("tier") ? c.get("tier").getAsString() : "free";
            int price = c.has("price") ? c.get("price").getAsInt() : 0;

            CosmeticType type = CosmeticType.fromSlot(slot);
            CosmeticItem.CosmeticTier tier = CosmeticItem.CosmeticTier.fromString(tierStr);

            // Parse hex color string (e.g. "#FF1493" → int)
            int color = 0xFFCCCCCC;
            if (c.has("color") && !c.get("color").isJsonNull()) {
                try {
                    String hex = c.get("color").getAsString().replace("#", "");
                    color = 0xFF000000 | (int) Long.parseLong(hex, 16);
                } catch (NumberFormatException e) {
                    // Keep default grey
                }
            }

            items.add(new CosmeticItem(id, name, desc, type, tier, color, price));
        }
        synchronized (ALL_COSMETICS) {
            ALL_COSMETICS.clear();
            ALL_COSMETICS.addAll(items);
            initialized = true;
        }
        Norvizo.LOGGER.info("CosmeticRegistry loaded {} cosmetics from catalog", items.size());
    }

    public static void init() {
        // No-op — cosmetics loaded from catalog via loadFromCatalog()
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static List<CosmeticItem> getAll() {
        synchronized (ALL_COSMETICS) {
            return List.copyOf(ALL_COSMETICS);
        }
    }

    public static List<CosmeticItem> getByType(CosmeticType type) {
        return getAll().stream().filter(c -> c.type() == type).toList();
    }

    public static CosmeticItem getById(String id) {
        return getAll().stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Get the effective tier for a cosmetic, considering server-side overrides.
     * If the catalog has loaded overrides, they take precedence over the item's own tier.
     */
    public static CosmeticItem.CosmeticTier getEffectiveTier(CosmeticItem item) {
        CosmeticOwnershipCache ownership = Norvizo.getInstance().getOwnershipCache();
        if (ownership != null && ownership.isCatalogLoaded()) {
            CosmeticItem.CosmeticTier override = ownership.getCosmeticTierOverride(item.id());
            if (override != null) return override;
        }
        return item.tier();
    }
}
