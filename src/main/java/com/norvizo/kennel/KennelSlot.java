/*
 * Holds one pet's saved state as plain fields: identity, level and XP, needs, cosmetics,
 * abilities, action cooldowns and timestamps. A slot counts as empty exactly when petTypeId is
 * null, and clear returns it to that state with default needs. addXp converts XP into levels
 * through getXpForNextLevel. On any level gain it passes the slot to AbilityManager and fires the
 * level-up hook on the spawned entity. Cooldowns are keyed by action strings and measured against
 * wall-clock milliseconds.
 */
package com.norvizo.kennel;

import com.norvizo.Norvizo;
import com.norvizo.abilities.AbilityManager;
import com.norvizo.entity.PetEventHooks;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single kennel slot holding one Pet's complete state.
 * At most one Pet is "active" at a time (currently in the world).
 */
public class KennelSlot {

    // ─── Identity ──────────────────────────────────────────────────────────────
    private String petTypeId;

    /**
     * Null means the pet has no custom name, and getPetName then falls back to other values.
     */
    private String petName;

    /**
     * Traits are kept as enum constant names so they serialise as strings; getTraits converts them
     * back.
     */
    private List<String> traitIds; // Serialised trait names

    /**
     * Outside clear, only setActive writes this field. Turning it on also stamps
     * lastActiveTimestamp.
     */
    private boolean active;

    private boolean tiny;

    // ─── Progression ───────────────────────────────────────────────────────────
    private int level = 1;

    private int xp = 0;

    // ─── Needs ─────────────────────────────────────────────────────────────────
    private double hunger = 100.0; // 0 = empty, 100 = full

    private double happiness = 100.0;

    private double energy = 100.0;

    /**
     * Mood is kept as a string rather than as the enum; clear resets it to CONTENT.
     */
    private String mood = "CONTENT";

    // ─── Cosmetics / Variant ───────────────────────────────────────────────────
    private String variantId;

    private int tintColor = 0x000000;

    private Map<String, String> equippedCosmetics = new HashMap<>(); // slot → cosmeticId

    // ─── Abilities (per-pet, level-gated) ─────────────────────────────────────
    private List<String> unlockedAbilities = new ArrayList<>(); // ability IDs unlocked by level up

    /**
     * Meant to be a subset of unlockedAbilities, because toggleAbility refuses any ID that is not
     * unlocked.
     */
    private List<String> activeAbilities = new ArrayList<>();   // subset player has toggled ON

    // ─── Cooldowns ─────────────────────────────────────────────────────────────
    private long lastFeedAt = 0;

    private long lastPlayAt = 0;

    private long lastRestAt = 0;

    private long lastPetAt = 0;

    private long lastChatAt = 0;

    // ─── Emotes ────────────────────────────────────────────────────────────────
    private List<String> emoteShortcuts;

    // ─── Metadata ──────────────────────────────────────────────────────────────
    private long adoptedTimestamp;

    private long lastActiveTimestamp;

    public KennelSlot() {}

    /**
     * traits must be non-null. The new slot starts inactive, so a caller must call setActive to
     * mark it. Both timestamps receive the adoption time.
     */
    public KennelSlot(PetType type, String name, List<PetTrait> traits, boolean tiny) {
        this.petTypeId = type.getId();
        this.petName = name;
        // Stream.toList returns an unmodifiable list, so traitIds cannot be edited in place;
        // setTraits replaces the whole list.
        this.traitIds = traits.stream().map(Enum::name).toList();
        this.active = false;
        this.tiny = tiny;
        this.adoptedTimestamp = System.currentTimeMillis();
        this.lastActiveTimestamp = System.currentTimeMillis();
    }

    // ─── Getters & Setters ─────────────────────────────────────────────────────

    public PetType getPetType() { return PetType.fromId(petTypeId); }
    public String getPetTypeId() { return petTypeId; }
    /**
     * Falls back from the custom name to the type's display name. If petTypeId resolves to no
     * type, it falls back again to "Pet".
     */
    public String getPetName() { return petName != null ? petName : (getPetType() != null ? getPetType().getDisplayName() : "Pet"); }
    public void setPetName(String name) { this.petName = name; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) {
        this.active = active;
        // Deactivating leaves the timestamp untouched, so it records the last moment the pet
        // became active.
        if (active) this.lastActiveTimestamp = System.currentTimeMillis();
    }
    /**
     * Emptiness depends only on petTypeId; the other fields may still hold values.
     */
    public boolean isEmpty() { return petTypeId == null; }
    public boolean isTiny() { return tiny; }
    public void setTiny(boolean tiny) { this.tiny = tiny; }

    public int getLevel() { return level; }
    /**
     * Unlike addXp, setLevel and setXp do no clamping. They also trigger no level-up or ability
     * unlocks.
     */
    public void setLevel(int level) { this.level = level; }

    public int getXp() { return xp; }
    public void setXp(int xp) { this.xp = xp; }

    public double getHunger() { return hunger; }
    /**
     * Clamped to 0..100: setHunger(130) stores 100 and setHunger(-5) stores 0. Happiness and
     * energy below are clamped the same way.
     */
    public void setHunger(double hunger) { this.hunger = Math.max(0, Math.min(100, hunger)); }

    public double getHappiness() { return happiness; }
    public void setHappiness(double happiness) { this.happiness = Math.max(0, Math.min(100, happiness)); }

    public double getEnergy() { return energy; }
    public void setEnergy(double energy) { this.energy = Math.max(0, Math.min(100, energy)); }

    public String getMood() { return mood; }
    public void setMood(String mood) { this.mood = mood; }

    /** Add XP and auto-level up if threshold is met. Unlocks level-gated abilities automatically. */
    public void addXp(int amount) {
        int previousLevel = this.level;
        this.xp += amount;
        int xpNeeded = getXpForNextLevel();
        // This is a loop because one large gain can cross several levels. Example: level 1 with 50
        // XP gains 300, giving 350. It pays 100 to reach level 2 (250 left), then 200 to reach
        // level 3 (50 left). It stops because 50 is short of the 350 needed next.
        while (this.xp >= xpNeeded) {
            this.xp -= xpNeeded;
            this.level++;
            xpNeeded = getXpForNextLevel();
        }
        // Ability unlocks run outside the try, so any exception they throw propagates. Only the
        // entity lookup and the hook call are shielded.
        if (this.level > previousLevel) {
            // Unlock any newly-gained abilities for this pet
            AbilityManager.checkLevelUnlocks(this);
            // Notify level-up hooks
            try {
                // The hook fires only when a pet entity is currently spawned. Any exception here
                // is swallowed, so the new XP and level stay applied.
                var pet = Norvizo.getInstance().getSpawnHandler().getPetEntity();
                if (pet != null)
                    PetEventHooks.onLevelUp(pet);
            } catch (Exception ignored) { }
        }
    }

    // XP cost to reach the next level = XP_TABLE[level - 1] (fast early levels, slower later)
    private static final int[] XP_TABLE = { 100, 200, 350, 550, 800, 1100, 1500, 2000, 2800, 4000 };
    /**
     * Levels 1 to 10 read their cost from XP_TABLE, and level 0 or below costs 100. Beyond level
     * 10 the cost grows by 1500 per level, so level 11 needs 5500 and level 12 needs 7000.
     */
    public int getXpForNextLevel() {
        if (this.level <= 0) return 100;
        if (this.level <= XP_TABLE.length) return XP_TABLE[this.level - 1];
        // Linear extrapolation beyond table entries
        return 4000 + (this.level - 10) * 1500;
    }

    // ─── Cooldown checks ───────────────────────────────────────────────────────

    public long getLastFeedAt() { return lastFeedAt; }
    public void setLastFeedAt(long t) { this.lastFeedAt = t; }
    public long getLastPlayAt() { return lastPlayAt; }
    public void setLastPlayAt(long t) { this.lastPlayAt = t; }
    public long getLastRestAt() { return lastRestAt; }
    public void setLastRestAt(long t) { this.lastRestAt = t; }
    public long getLastPetAt() { return lastPetAt; }
    public void setLastPetAt(long t) { this.lastPetAt = t; }
    public long getLastChatAt() { return lastChatAt; }
    public void setLastChatAt(long t) { this.lastChatAt = t; }

    /**
     * The windows are play 10 minutes, rest 30, pet 5 and chat 5. Any other action, including
     * "feed", is never on cooldown. A timestamp of 0 lies far in the past, so a fresh slot is
     * never on cooldown.
     */
    public boolean isOnCooldown(String action) {
        long now = System.currentTimeMillis();
        return switch (action) {
            case "play" -> now - lastPlayAt < 10 * 60 * 1000;
            case "rest" -> now - lastRestAt < 30 * 60 * 1000;
            case "pet" -> now - lastPetAt < 5 * 60 * 1000;
            case "chat" -> now - lastChatAt < 5 * 60 * 1000;
            default -> false;
        };
    }

    /** Remaining cooldown in seconds. */
    public int getCooldownRemaining(String action) {
        long now = System.currentTimeMillis();
        long elapsed = switch (action) {
            case "play" -> now - lastPlayAt;
            case "rest" -> now - lastRestAt;
            case "pet" -> now - lastPetAt;
            case "chat" -> now - lastChatAt;
            default -> Long.MAX_VALUE;
        };
        int cooldownSeconds = switch (action) {
            case "play" -> 10 * 60;
            case "rest" -> 30 * 60;
            case "pet" -> 5 * 60;
            case "chat" -> 5 * 60;
            default -> 0;
        };
        // Whole elapsed seconds are subtracted, and a negative result is floored to 0. Example:
        // play with 125,400 ms elapsed gives 600 - 125 = 475. An unknown action gives 0 minus a
        // huge value, which is floored to 0.
        return (int) Math.max(0L, cooldownSeconds - elapsed / 1000);
    }

    // ─── Abilities ─────────────────────────────────────────────────────────────

    public List<String> getUnlockedAbilities() {
        // For a null field a fresh empty list is returned, so anything added to it is not kept.
        // unlockAbility and toggleAbility create the field before adding to it.
        if (unlockedAbilities == null) return new ArrayList<>();
        return unlockedAbilities;
    }
    public void setUnlockedAbilities(List<String> a) { this.unlockedAbilities = a; }

    public List<String> getActiveAbilities() {
        if (activeAbilities == null) return new ArrayList<>();
        return activeAbilities;
    }
    public void setActiveAbilities(List<String> a) { this.activeAbilities = a; }

    public boolean hasAbility(String abilityId) {
        return getUnlockedAbilities().contains(abilityId);
    }
    public boolean isAbilityActive(String abilityId) {
        return getActiveAbilities().contains(abilityId);
    }

    public void unlockAbility(String abilityId) {
        // unlockAbility never adds the same ID twice.
        if (hasAbility(abilityId)) return;
        if (unlockedAbilities == null) unlockedAbilities = new ArrayList<>();
        unlockedAbilities.add(abilityId);
    }

    public void toggleAbility(String abilityId) {
        if (!hasAbility(abilityId)) return; // Can't toggle what you don't have
        if (activeAbilities == null) activeAbilities = new ArrayList<>();
        // Flips membership: an ID that is already active is removed, otherwise it is added.
        if (activeAbilities.contains(abilityId)) activeAbilities.remove(abilityId);
        else activeAbilities.add(abilityId);
    }

    // ─── Cosmetics / Variant ───────────────────────────────────────────────────

    public String getVariantId() { return variantId; }
    public void setVariantId(String id) { this.variantId = id; }
    public int getTintColor() { return tintColor; }
    public void setTintColor(int color) { this.tintColor = color; }
    public Map<String, String> getEquippedCosmetics() { return equippedCosmetics; }
    public void setEquippedCosmetics(Map<String, String> c) { this.equippedCosmetics = c; }

    // ─── Emote Shortcuts ───────────────────────────────────────────────────────
    public List<String> getEmoteShortcuts() { return emoteShortcuts; }
    public void setEmoteShortcuts(List<String> e) { this.emoteShortcuts = e; }

    // ─── Traits ────────────────────────────────────────────────────────────────

    public List<PetTrait> getTraits() {
        if (traitIds == null || traitIds.isEmpty()) return List.of();
        // Stored IDs that no longer name a PetTrait constant make valueOf throw. They map to null
        // and are dropped, so one bad ID does not fail the whole list.
        return traitIds.stream()
                .map(id -> { try { return PetTrait.valueOf(id); } catch (Exception e) { return null; } })
                .filter(t -> t != null)
                .toList();
    }

    public void setTraits(List<PetTrait> traits) {
        this.traitIds = traits.stream().map(Enum::name).toList();
    }

    public long getAdoptedTimestamp() { return adoptedTimestamp; }
    public long getLastActiveTimestamp() { return lastActiveTimestamp; }

    /** Reset slot to empty state. */
    public void clear() {
        // Only identity, progression, needs, mood, the cosmetics map and emote shortcuts are
        // reset. Variant, tint, abilities, cooldown times and timestamps keep their values.
        this.petTypeId = null;
        this.petName = null;
        this.traitIds = null;
        this.active = false;
        this.tiny = false;
        this.level = 1;
        this.xp = 0;
        this.hunger = 100.0;
        this.happiness = 100.0;
        this.energy = 100.0;
        this.mood = "CONTENT";
        this.equippedCosmetics = new HashMap<>();
        this.emoteShortcuts = null;
    }
}
