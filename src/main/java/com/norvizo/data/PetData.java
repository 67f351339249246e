/*
 * Mutable carrier for one kennel slot's pet: fromKennelSlot copies a slot's fields into it, and
 * applyToKennelSlot writes them back. Cosmetic and ability collections are copied into new maps
 * and lists in both directions, while emoteShortcuts is passed by reference each way.
 */
package com.norvizo.data;

import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetTrait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Pet data transfer object mirroring a kennel slot.
 */
public class PetData {
    /**
     * Null marks an empty slot, per isEmpty. applyToKennelSlot never writes it back, so the slot's
     * pet type is left as it is.
     */
    public String petTypeId;
    public String petName;
    public List<String> traitIds;
    public int slotIndex;
    public boolean active;
    public boolean tiny;
    public String variantId;
    public int tintColor;

    // Stats
    public int level = 1;
    /**
     * These defaults stand when nothing sets the fields: level 1, xp 0, every meter at 100.0 and
     * mood CONTENT.
     */
    public int xp = 0;
    public double hunger = 100.0;
    public double happiness = 100.0;
    public double energy = 100.0;
    public String mood = "CONTENT";

    // Collections
    public Map<String, String> equippedCosmetics = new HashMap<>();
    public List<String> unlockedAbilities = new ArrayList<>();
    public List<String> activeAbilities = new ArrayList<>();
    public List<String> emoteShortcuts;

    // Timestamps
    public long adoptedAt;
    public long lastActiveAt;
    /**
     * Not assigned by either method here, so fromKennelSlot leaves it at 0.
     */
    public long lastSyncedAt;
    /**
     * Stamped with the current time on every fromKennelSlot call rather than copied from the slot.
     */
    public long lastModifiedAt;

    /**
     * Create a PetData from a KennelSlot.
     */
    public static PetData fromKennelSlot(KennelSlot slot, int index) {
        PetData data = new PetData();
        data.petTypeId = slot.getPetTypeId();
        data.petName = slot.getPetName();
        // Traits become their enum constant names, which applyToKennelSlot upper-cases before
        // valueOf.
        data.traitIds = slot.getTraits().stream().map(Enum::name).toList();
        // Taken from the caller's index argument, not from the slot.
        data.slotIndex = index;
        data.active = slot.isActive();
        data.tiny = slot.isTiny();
        data.variantId = slot.getVariantId();
        data.tintColor = slot.getTintColor();
        data.level = slot.getLevel();
        data.xp = slot.getXp();
        data.hunger = slot.getHunger();
        data.happiness = slot.getHappiness();
        data.energy = slot.getEnergy();
        data.mood = slot.getMood();
        data.equippedCosmetics = new HashMap<>(slot.getEquippedCosmetics());
        data.unlockedAbilities = new ArrayList<>(slot.getUnlockedAbilities());
        data.activeAbilities = new ArrayList<>(slot.getActiveAbilities());
        data.emoteShortcuts = slot.getEmoteShortcuts();
        data.adoptedAt = slot.getAdoptedTimestamp();
        data.lastActiveAt = slot.getLastActiveTimestamp();
        data.lastModifiedAt = System.currentTimeMillis();
        return data;
    }

    /**
     * Apply this data to a KennelSlot.
     */
    public void applyToKennelSlot(KennelSlot slot) {
        // Null name, variant, mood, emote list, trait list or ability lists leave the slot's
        // existing value. Primitives and the cosmetic map are always written, with a null map
        // becoming an empty one.
        if (petName != null) slot.setPetName(petName);
        slot.setTiny(tiny);
        slot.setActive(active);
        if (variantId != null) slot.setVariantId(variantId);
        slot.setTintColor(tintColor);
        slot.setLevel(level);
        slot.setXp(xp);
        slot.setHunger(hunger);
        slot.setHappiness(happiness);
        slot.setEnergy(energy);
        if (mood != null) slot.setMood(mood);
        slot.setEquippedCosmetics(
            equippedCosmetics != null ? new HashMap<>(equippedCosmetics) : new HashMap<>());
        if (emoteShortcuts != null) slot.setEmoteShortcuts(emoteShortcuts);

        // Traits
        if (traitIds != null) {
            List<PetTrait> traits = traitIds.stream()
                .map(id -> {
                    // Upper-casing lets a lower-case stored id still match its constant. An id
                    // with no matching constant becomes null and is filtered out, instead of
                    // failing the whole apply.
                    try { return PetTrait.valueOf(id.toUpperCase()); }
                    catch (Exception e) { return null; }
                })
                .filter(t -> t != null)
                .collect(Collectors.toList());
            slot.setTraits(traits);
        }

        // Abilities
        if (unlockedAbilities != null) slot.setUnlockedAbilities(new ArrayList<>(unlockedAbilities));
        if (activeAbilities != null) slot.setActiveAbilities(new ArrayList<>(activeAbilities));
    }

    /**
     * Whether this slot is empty (no pet).
     */
    public boolean isEmpty() {
        return petTypeId == null;
    }
}
