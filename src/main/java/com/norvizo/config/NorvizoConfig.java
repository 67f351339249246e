/*
 * Stores the pet mod's per-user settings as one pretty-printed JSON file and reads it back with
 * Gson. Each instance field is written on save, and every setter shown calls save() straight away,
 * so each change rewrites the whole file. The static activeUserUuid picks which file
 * getConfigPath(), load() and save() use; switchUser() sets it and can seed a new user's file from
 * the older shared file. Kennel slots and the flat pet fields (type, name, traits, baby mode) are
 * kept in step through saveKennel().
 */
package com.norvizo.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NorvizoConfig {

    /**
     * Gson skips static fields by default, so neither this instance nor activeUserUuid ends up in
     * the JSON; only instance state is saved.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Active user — selects which per-user config file is used
    private static String activeUserUuid = null;

    private String selectedPetTypeId;
    private String petName;
    /**
     * NorvizoConfig has an implicit no-arg constructor, so Gson runs these field initializers
     * before filling in values, and keys missing from an older file keep the defaults given here.
     */
    private boolean babyMode = false;
    private String authToken;
    private String apiUrl;

    // Cosmetics — saved as slot -> cosmetic ID
    private Map<String, String> equippedCosmetics = new HashMap<>();

    // Kennel — persists all pets the player owns
    private List<String> petTraits;
    /**
     * kennelSlots has no initializer and stays null until saveKennel() runs; that null is passed
     * straight to KennelManager.
     */
    private List<KennelSlot> kennelSlots;
    private int unlockedKennelSlots = 1;

    // Cosmetic position offsets
    private Map<String, Map<String, float[]>> cosmeticOffsets;

    // Food inventory
    private Map<String, Integer> foodInventory = new HashMap<>();
    private long lastKibbleGrantTime = 0;

    // HUD settings
    private boolean hudEnabled = true;
    private boolean hudMinimized = false;

    // Settings
    private boolean chatterEnabled = true;
    /**
     * The frequency is stored as given; the setter does not clamp it to any range.
     */
    private float chatterFrequency = 0.4f;
    private boolean bubblesEnabled = true;
    private boolean trailsEnabled = true;
    private boolean nameTagEnabled = true;
    private boolean soundsEnabled = true;
    private boolean abilitiesEnabled = true;

    // Seasonal events — previewMonth 0 uses today's date
    private boolean seasonalEnabled = true;
    /**
     * No setter is shown for the seasonal fields, so they change only when the JSON file is edited
     * by hand.
     */
    private int seasonPreviewMonth = 0;

    // Pet visibility — user preference for showing/hiding the pet in world
    private boolean petHidden = false;

    // Pet dismiss/summon — true when the player has dismissed their pet
    private boolean petDismissed = false;

    // --- Pet Type ---

    public PetType getSelectedPetType() {
        return PetType.fromId(selectedPetTypeId);
    }

    /**
     * A null type clears the stored id but keeps petName. A non-null type fills in its display
     * name only when the name is null or empty, so a name the player set survives a type change.
     */
    public void setSelectedPetType(PetType type) {
        this.selectedPetTypeId = type != null ? type.getId() : null;
        if (type != null && (this.petName == null || this.petName.isEmpty())) {
            this.petName = type.getDisplayName();
        }
        save();
    }

    // --- Pet Name ---

    public String getPetName() { return petName; }

    public void setPetName(String name) {
        this.petName = name;
        save();
    }

    // --- Baby Mode ---

    public boolean isBabyMode() { return babyMode; }

    public void setBabyMode(boolean baby) {
        this.babyMode = baby;
        save();
    }

    // --- Auth ---

    public String getAuthToken() { return authToken; }

    public void setAuthToken(String token) {
        this.authToken = token;
        save();
    }

    /**
     * A null apiUrl falls back to a built-in default endpoint, so setApiUrl(null) brings the
     * default back.
     */
    public String getApiUrl() { return apiUrl != null ? apiUrl : "https://api.companion-service.example/api/v1"; }

    public void setApiUrl(String url) {
        this.apiUrl = url;
        save();
    }

    // --- HUD Settings ---

    public boolean isHudEnabled() { return hudEnabled; }
    public void setHudEnabled(boolean v) { hudEnabled = v; save(); }

    public boolean isHudMinimized() { return hudMinimized; }
    public void setHudMinimized(boolean v) { hudMinimized = v; save(); }

    // --- Settings ---

    public boolean isChatterEnabled() { return chatterEnabled; }

    public void setChatterEnabled(boolean v) {
        chatterEnabled = v;
        save();
    }

    public float getChatterFrequency() { return chatterFrequency; }

    public void setChatterFrequency(float v) {
        chatterFrequency = v;
        save();
    }

    public boolean isBubblesEnabled() { return bubblesEnabled; }
    public void setBubblesEnabled(boolean v) { bubblesEnabled = v; save(); }

    public boolean isTrailsEnabled() { return trailsEnabled; }
    public void setTrailsEnabled(boolean v) { trailsEnabled = v; save(); }

    public boolean isNameTagEnabled() { return nameTagEnabled; }
    public void setNameTagEnabled(boolean v) { nameTagEnabled = v; save(); }

    public boolean isSoundsEnabled() { return soundsEnabled; }
    public void setSoundsEnabled(boolean v) { soundsEnabled = v; save(); }

    public boolean isAbilitiesEnabled() { return abilitiesEnabled; }
    public void setAbilitiesEnabled(boolean v) { abilitiesEnabled = v; save(); }

    public boolean isSeasonalEnabled() { return seasonalEnabled; }
    public int getSeasonPreviewMonth() { return seasonPreviewMonth; }

    // --- Pet Visibility ---

    public boolean isPetHidden() { return petHidden; }
    public void setPetHidden(boolean v) { petHidden = v; save(); }

    // --- Pet Dismiss/Summon ---

    /**
     * True when the player has dismissed their pet. Distinct from
     * {@link #petHidden}, which only toggles visibility of the pet.
     */
    public boolean isPetDismissed() { return petDismissed; }
    public void setPetDismissed(boolean v) { petDismissed = v; save(); }

    // --- Food Inventory ---

    public Map<String, Integer> getFoodInventory() { return foodInventory != null ? foodInventory : new HashMap<>(); }
    /**
     * The map is stored by reference. The getter returns a fresh empty map when the field is null,
     * and changes made to that map are not saved unless it is passed back here.
     */
    public void setFoodInventory(Map<String, Integer> inv) { this.foodInventory = inv; save(); }

    public long getLastKibbleGrantTime() { return lastKibbleGrantTime; }
    public void setLastKibbleGrantTime(long t) { this.lastKibbleGrantTime = t; save(); }

    // --- Cosmetic Offsets ---

    public Map<String, Map<String, float[]>> getCosmeticOffsets() { return cosmeticOffsets; }
    public void setCosmeticOffsets(Map<String, Map<String, float[]>> offsets) { this.cosmeticOffsets = offsets; save(); }

    // --- Pet Traits ---

    public List<String> getPetTraitIds() { return petTraits; }
    public void setPetTraitIds(List<String> ids) { this.petTraits = ids; save(); }

    /**
     * Trait names that Enum.valueOf rejects are dropped without notice. If none are left, or the
     * list is null or empty, the defaults for the selected type are returned, or the "cat"
     * defaults when no type is set.
     */
    public List<PetTrait> getPetTraits() {
        if (petTraits == null || petTraits.isEmpty()) {
            String petId = selectedPetTypeId != null ? selectedPetTypeId : "cat";
            return PetTrait.defaultTraitsFor(petId);
        }
        List<PetTrait> result = new ArrayList<>();
        for (String id : petTraits) {
            try { result.add(PetTrait.valueOf(id)); } catch (Exception ignored) {}
        }
        return result.isEmpty() ? PetTrait.defaultTraitsFor(selectedPetTypeId != null ? selectedPetTypeId : "cat") : result;
    }

    public void setPetTraits(List<PetTrait> traits) {
        // traits must be non-null, because stream() on null throws.
        this.petTraits = traits.stream().map(Enum::name).collect(Collectors.toList());
        save();
    }

    // --- Kennel ---

    /**
     * Get the kennel manager built from the saved kennel slots.
     */
    public KennelManager getKennelManager() {
        // Each call builds a new manager from the saved slots. Changes to it reach disk only when
        // it is handed to saveKennel().
        return new KennelManager(kennelSlots, unlockedKennelSlots);
    }

    /**
     * Save the kennel state and sync the active slot back to the flat config fields
     * (selectedPetTypeId/petName/petTraits/babyMode).
     */
    public void saveKennel(KennelManager manager) {
        // The slot list is copied so later changes to the manager's list do not alter the saved
        // list; the slot objects themselves are still shared.
        this.kennelSlots = new ArrayList<>(manager.getSlots());
        this.unlockedKennelSlots = manager.getUnlockedSlots();

        // Sync active pet back to flat fields
        KennelSlot active = manager.getActiveSlot();
        if (active != null) {
            this.selectedPetTypeId = active.getPetTypeId();
            this.petName = active.getPetName();
            this.petTraits = active.getTraits().stream().map(Enum::name).collect(Collectors.toList());
            this.babyMode = active.isTiny();
        } else {
            // With no active slot, only the type id is cleared. petName, petTraits and babyMode
            // keep their previous values.
            this.selectedPetTypeId = null;
        }

        save();
    }

    // --- Cosmetics ---

    public void saveEquippedCosmetics(EquippedCosmetics equipped) {
        // The map is cleared first so unequipped slots are dropped. Keys are CosmeticType enum
        // names and values are item ids.
        equippedCosmetics.clear();
        for (Map.Entry<CosmeticType, CosmeticItem> entry : equipped.getAll().entrySet()) {
            equippedCosmetics.put(entry.getKey().name(), entry.getValue().id());
        }
        save();
    }

    public void loadEquippedCosmetics(EquippedCosmetics equipped) {
        // The registry is initialized before lookups so getById can resolve ids. Ids it no longer
        // knows are skipped, and they stay in the saved map until the next
        // saveEquippedCosmetics().
        CosmeticRegistry.init();
        equipped.clear();
        for (Map.Entry<String, String> entry : equippedCosmetics.entrySet()) {
            CosmeticItem item = CosmeticRegistry.getById(entry.getValue());
            if (item != null) equipped.equip(item);
        }
    }

    // -------------------------------------------------------------------------
    // Per-user config file management
    // -------------------------------------------------------------------------

    private static Path getConfigPath() {
        // Files go to <config>/norvizo/ as norvizo-<uuid>.json, or norvizo-default.json when no
        // user has been switched to.
        Path configDir = PlatformConfig.configDir().resolve("norvizo");
        if (activeUserUuid != null) {
            return configDir.resolve("norvizo-" + activeUserUuid + ".json");
        }
        return configDir.resolve("norvizo-default.json");
    }

    /**
     * Switch to a per-user config based on the given UUID.
     * If no UUID is given, reloads the currently active config file.
     */
    public static NorvizoConfig switchUser(String uuid) {
        // A null or empty uuid leaves activeUserUuid as it is and just reloads the current file.
        if (uuid == null || uuid.isEmpty()) {
            return load();
        }
        // Strip dashes for filename safety
        String cleanUuid = uuid.replace("-", "").toLowerCase();
        if (cleanUuid.equals(activeUserUuid)) {
            return load(); // Already loaded for this user
        }

        Norvizo.LOGGER.info("Switching config to user: {}", cleanUuid);
        // activeUserUuid must be set before getConfigPath() is called, or userPath would still
        // point at the previous user's file.
        activeUserUuid = cleanUuid;

        // Migrate legacy config if this user's file doesn't exist yet
        Path legacyPath = PlatformConfig.configDir().resolve("norvizo.json");
        Path userPath = getConfigPath();
        // The older shared file is copied only when this user has no file yet and is left in
        // place, so each new user is seeded from it once. If the copy fails, load() below falls
        // back to defaults.
        if (!Files.exists(userPath) && Files.exists(legacyPath)) {
            try {
                Files.createDirectories(userPath.getParent());
                Files.copy(legacyPath, userPath);
                Norvizo.LOGGER.info("Migrated legacy norvizo.json to {}", userPath.getFileName());
            } catch (IOException e) {
                Norvizo.LOGGER.warn("Failed to migrate legacy config", e);
            }
        }

        return load();
    }

    /**
     * Returns the currently active user UUID, or null if no user is loaded.
     */
    public static String getActiveUserUuid() {
        return activeUserUuid;
    }

    // --- Persistence ---

    public static NorvizoConfig load() {
        Path path = getConfigPath();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path);
                // Gson returns null for empty input, so an empty file also ends in defaults.
                // Defaults are not written back until a setter calls save(), which then replaces
                // the unreadable file.
                NorvizoConfig config = GSON.fromJson(json, NorvizoConfig.class);
                if (config != null) {
                    Norvizo.LOGGER.info("Loaded norvizo config from {} (pet: {})",
                            path.getFileName(), config.selectedPetTypeId);
                    return config;
                }
            } catch (IOException | JsonParseException e) {
                Norvizo.LOGGER.warn("Failed to load norvizo config", e);
            }
        }
        Norvizo.LOGGER.info("No norvizo config found at {}, using defaults", path.getFileName());
        return new NorvizoConfig();
    }

    /**
     * Writes the full object to the file of whichever user is active at call time. An IOException
     * is only logged, so the in-memory values can differ from disk.
     */
    public void save() {
        try {
            Path path = getConfigPath();
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this));
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to save norvizo config", e);
        }
    }
}
