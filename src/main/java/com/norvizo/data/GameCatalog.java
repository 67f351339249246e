/*
 * Static store for the game-wide catalog data: pets, foods, per-pet favorite foods, abilities,
 * tier prices, XP per level and slot prices. The data is parsed from the same JSON object that
 * CosmeticOwnershipCache fetches. load() builds every collection into locals and copies them into
 * the static fields only after the whole body has parsed, so a parse failure leaves the previous
 * data intact. Loading and the accessors that touch the collections lock on the class, and they
 * return copies, records or unmodifiable lists. Before any load, the accessors give empty results,
 * 0 prices, the default slot prices and the fallback XP curve.
 */
package com.norvizo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unified cache of the game catalog data (pets, foods, favorites, abilities, pet prices,
 * XP curve and slot prices), parsed from the catalog JSON.
 *
 * <p>If the catalog has not loaded, accessors return empty results or defaults; callers
 * check {@link #isLoaded()} where the difference matters.
 */
public final class GameCatalog {

    /**
     * There are no instances; all state is static.
     */
    private GameCatalog() {}

    // ---- Models ----

    public record PetEntry(String id, String name, String tier, int price, String description,
                           List<String> variants, boolean supportsBaby) {}

    /**
     * effects keeps the JSON key order and is unmodifiable once parsed.
     */
    public record FoodEntry(String id, String name, String tier, int price, int uses,
                            String description, Map<String, Integer> effects, String special) {
        /** Human-readable stat list, e.g. "+30 Food, +20 Happy, +10 Energy". */
        public String effectText() {
            // Null or empty effects give an empty string, not "null".
            if (effects == null || effects.isEmpty()) return "";
            List<String> parts = new ArrayList<>();
            for (var e : effects.entrySet()) {
                int v = e.getValue();
                // Zero and positive values get a plus sign. For example, effects {Food:30,
                // Energy:-5, Happy:0} produce "+30 Food, -5 Energy, +0 Happy".
                parts.add((v >= 0 ? "+" : "") + v + " " + e.getKey());
            }
            return String.join(", ", parts);
        }
    }

    /**
     * unlockLevel is 0 when the catalog omits it.
     */
    public record AbilityEntry(String id, String name, int price, String description, int unlockLevel) {}

    // ---- State ----

    private static volatile boolean loaded = false;
    /**
     * LinkedHashMap keeps the catalog's order, so pets() and foods() list entries in JSON order.
     */
    private static final Map<String, PetEntry> PETS = new LinkedHashMap<>();
    private static final Map<String, FoodEntry> FOODS = new LinkedHashMap<>();
    /**
     * Keyed by pet id; each value is an unmodifiable list of food ids.
     */
    private static final Map<String, List<String>> FOOD_FAVORITES = new HashMap<>();
    private static final List<AbilityEntry> ABILITIES = new ArrayList<>();
    /**
     * Keyed by tier name; priceForTier lowercases only its argument, so these keys must already be
     * lowercase to match.
     */
    private static final Map<String, Integer> PET_PRICES = new HashMap<>();
    /**
     * Keyed by level, built from the JSON object's string keys.
     */
    private static final Map<Integer, Integer> XP_PER_LEVEL = new HashMap<>();
    /**
     * Kept whenever the catalog omits slot_prices or sends an empty array.
     */
    private static int[] slotPrices = {0, 0, 200, 400, 600, 800, 1200, 1600, 2200, 3000};

    /**
     * Parse the catalog body (or the bundled replica of it).
     * Readers see the previous snapshot until the new maps are fully built.
     */
    public static synchronized void load(JsonObject json) {
        // Any uncaught failure, such as an entry without "id" or a non-object element, jumps to
        // the catch before the swap, so nothing already stored changes.
        try {
            Map<String, PetEntry> pets = new LinkedHashMap<>();
            // A missing or non-array section yields an empty map, which still replaces the stored
            // pets at the swap. Omitting a section therefore clears it.
            if (json.has("pets") && json.get("pets").isJsonArray()) {
                for (JsonElement el : json.getAsJsonArray("pets")) {
                    JsonObject p = el.getAsJsonObject();
                    List<String> variants = new ArrayList<>();
                    if (p.has("variants") && p.get("variants").isJsonArray()) {
                        for (JsonElement v : p.getAsJsonArray("variants")) variants.add(v.getAsString());
                    }
                    // A duplicate id overwrites the earlier entry but keeps that entry's original
                    // position in the map.
                    pets.put(p.get("id").getAsString(), new PetEntry(
                            p.get("id").getAsString(),
                            str(p, "name", p.get("id").getAsString()),
                            str(p, "tier", "free"),
                            num(p, "price", 0),
                            str(p, "description", ""),
                            Collections.unmodifiableList(variants),
                            p.has("supports_baby") && !p.get("supports_baby").isJsonNull()
                                    && p.get("supports_baby").getAsBoolean()));
                }
            }

            Map<String, FoodEntry> foods = new LinkedHashMap<>();
            if (json.has("foods") && json.get("foods").isJsonArray()) {
                for (JsonElement el : json.getAsJsonArray("foods")) {
                    JsonObject f = el.getAsJsonObject();
                    Map<String, Integer> effects = new LinkedHashMap<>();
                    if (f.has("effects") && f.get("effects").isJsonObject()) {
                        for (var e : f.getAsJsonObject("effects").entrySet()) {
                            // A non-integer effect is dropped on its own, and the rest of that
                            // food is kept.
                            try { effects.put(e.getKey(), e.getValue().getAsInt()); }
                            catch (Exception ignored) {}
                        }
                    }
                    // special is null when the key is absent or holds JSON null.
                    foods.put(f.get("id").getAsString(), new FoodEntry(
                            f.get("id").getAsString(),
                            str(f, "name", f.get("id").getAsString()),
                            str(f, "tier", "free"),
                            num(f, "price", 0),
                            num(f, "uses", 1),
                            str(f, "description", ""),
                            Collections.unmodifiableMap(effects),
                            f.has("special") && !f.get("special").isJsonNull()
                                    ? f.get("special").getAsString() : null));
                }
            }

            Map<String, List<String>> favorites = new HashMap<>();
            if (json.has("food_favorites") && json.get("food_favorites").isJsonObject()) {
                for (var e : json.getAsJsonObject("food_favorites").entrySet()) {
                    List<String> ids = new ArrayList<>();
                    // A pet whose value is not an array gets an empty favorites list.
                    if (e.getValue().isJsonArray()) {
                        for (JsonElement v : e.getValue().getAsJsonArray()) ids.add(v.getAsString());
                    }
                    favorites.put(e.getKey(), Collections.unmodifiableList(ids));
                }
            }

            List<AbilityEntry> abilities = new ArrayList<>();
            if (json.has("abilities") && json.get("abilities").isJsonArray()) {
                for (JsonElement el : json.getAsJsonArray("abilities")) {
                    JsonObject a = el.getAsJsonObject();
                    abilities.add(new AbilityEntry(
                            a.get("id").getAsString(),
                            str(a, "name", a.get("id").getAsString()),
                            num(a, "price", 0),
                            str(a, "description", ""),
                            num(a, "unlock_level", 0)));
                }
            }

            Map<String, Integer> petPrices = new HashMap<>();
            if (json.has("pet_prices") && json.get("pet_prices").isJsonObject()) {
                for (var e : json.getAsJsonObject("pet_prices").entrySet()) {
                    // Prices that are not numbers are skipped one by one.
                    try { petPrices.put(e.getKey(), e.getValue().getAsInt()); }
                    catch (Exception ignored) {}
                }
            }

            Map<Integer, Integer> xp = new HashMap<>();
            if (json.has("xp_per_level") && json.get("xp_per_level").isJsonObject()) {
                for (var e : json.getAsJsonObject("xp_per_level").entrySet()) {
                    // Keys must parse as decimal integers. For example, "12": 5000 maps level 12
                    // to 5000, while a key like "max" is skipped.
                    try { xp.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt()); }
                    catch (Exception ignored) {}
                }
            }

            // Starts from the current array, so a missing or empty slot_prices keeps the previous
            // prices.
            int[] slots = slotPrices;
            if (json.has("slot_prices") && json.get("slot_prices").isJsonArray()) {
                JsonArray arr = json.getAsJsonArray("slot_prices");
                int[] parsed = new int[arr.size()];
                // A non-numeric element throws and aborts the whole load, not just this section.
                for (int i = 0; i < arr.size(); i++) parsed[i] = arr.get(i).getAsInt();
                if (parsed.length > 0) slots = parsed;
            }

            // The copies happen inside this synchronized method, so the synchronized accessors see
            // either all old data or all new data.
            PETS.clear(); PETS.putAll(pets);
            FOODS.clear(); FOODS.putAll(foods);
            FOOD_FAVORITES.clear(); FOOD_FAVORITES.putAll(favorites);
            ABILITIES.clear(); ABILITIES.addAll(abilities);
            PET_PRICES.clear(); PET_PRICES.putAll(petPrices);
            XP_PER_LEVEL.clear(); XP_PER_LEVEL.putAll(xp);
            slotPrices = slots;
            // Never reset to false; later failed loads keep the last good snapshot.
            loaded = true;

            Norvizo.LOGGER.info("GameCatalog loaded: {} pets, {} foods, {} abilities",
                    pets.size(), foods.size(), abilities.size());
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to parse game catalog", e);
        }
    }

    /**
     * Not synchronized; it reads the volatile flag, which is written last in load().
     */
    public static boolean isLoaded() { return loaded; }

    // ---- Pets ----

    public static synchronized List<PetEntry> pets() { return new ArrayList<>(PETS.values()); }

    /**
     * Returns null for an unknown id.
     */
    public static synchronized PetEntry pet(String id) { return PETS.get(id); }

    /**
     * Falls back to the raw id when no pet entry exists.
     */
    public static String petName(String id) {
        PetEntry p = pet(id);
        return p != null ? p.name() : id;
    }

    public static synchronized int priceForTier(String tier) {
        // A null tier looks up "free", and other tiers are lowercased. For example, "Gold" looks
        // up "gold", and a missing key prices at 0.
        Integer p = PET_PRICES.get(tier == null ? "free" : tier.toLowerCase());
        return p != null ? p : 0;
    }

    // ---- Foods ----

    public static synchronized List<FoodEntry> foods() { return new ArrayList<>(FOODS.values()); }

    public static synchronized FoodEntry food(String id) { return FOODS.get(id); }

    public static synchronized List<String> favoriteFoodsOf(String petId) {
        // Returns the stored unmodifiable list itself, or an empty immutable list for pets without
        // an entry.
        return FOOD_FAVORITES.getOrDefault(petId, List.of());
    }

    /**
     * Locks only through favoriteFoodsOf.
     */
    public static boolean isFavorite(String petId, String foodId) {
        return favoriteFoodsOf(petId).contains(foodId);
    }

    /** Pet display names that favor a given food, sorted for stable display. */
    public static synchronized List<String> petsThatFavor(String foodId) {
        List<String> names = new ArrayList<>();
        for (var e : FOOD_FAVORITES.entrySet()) {
            // petName reacquires the class lock, which Java monitors allow because they are
            // reentrant. The names are display names, so sorting is by name, not by id.
            if (e.getValue().contains(foodId)) names.add(petName(e.getKey()));
        }
        Collections.sort(names);
        return names;
    }

    // ---- Abilities ----

    public static synchronized List<AbilityEntry> abilities() { return new ArrayList<>(ABILITIES); }

    // ---- Economy ----

    public static synchronized int[] slotPrices() { return slotPrices.clone(); }

    /** XP value for {@code level} from the catalog, or a fallback curve if absent. */
    public static synchronized int xpForLevel(int level) {
        // A catalog value for the level always takes precedence over the fallback curve.
        Integer xp = XP_PER_LEVEL.get(level);
        // Missing levels get 4000 plus 1500 per level above 10. For example, level 14 gives 4000 +
        // 4 × 1500 = 10000, and any level up to 10 gives 4000.
        if (xp != null) return xp;
        // Fallback curve for levels not in the catalog.
        return 4000 + Math.max(0, level - 10) * 1500;
    }

    // ---- JSON helpers ----

    private static String str(JsonObject o, String key, String def) {
        // JSON null counts as absent. Conversion errors are not caught here, unlike num, so they
        // propagate to load's catch.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            // Any conversion failure returns the default; for example, "price": "abc" gives 0.
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
        } catch (Exception e) { return def; }
    }
}
