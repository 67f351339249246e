/*
 * Defines each ability's string ID, display text, minimum unlock level and treats cost, with
 * lookups by ID and by reached level.
 */
package com.norvizo.abilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Pet abilities that unlock at milestone levels and have a treats cost.
 */
public enum PetAbility {
    HEAD_MOUNT("head_mount", "Head Mount",
        "Pet rides on top of your head.",
        3, 150),
    NIGHT_VISION("night_vision", "Night Vision",
        "Pet glows and gives you night vision.",
        4, 200),
    ORE_RADAR("ore_radar", "Ore Radar",
        "Pet detects nearby ores and highlights them with particles.",
        5, 300),
    SWIFT_COMPANION("swift_companion", "Swift Companion",
        "Pet gives you Speed I while following.",
        6, 150),
    PET_SATCHEL("pet_satchel", "Pet Satchel",
        "Open a 6-slot inventory carried by your pet.",
        8, 250),
    COMBAT_BUDDY("combat_buddy", "Combat Buddy",
        "Pet attacks hostile mobs near you.",
        10, 350);

    /**
     * This ID is the string passed to KennelSlot's ability calls and matched in AbilityManager's
     * tick switch.
     */
    private final String id;
    private final String displayName;
    private final String description;
    private final int unlockLevel;
    private final int treatsCost;

    PetAbility(String id, String displayName, String description, int unlockLevel, int treatsCost) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.unlockLevel = unlockLevel;
        this.treatsCost = treatsCost;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public int getUnlockLevel() { return unlockLevel; }
    public int getTreatsCost() { return treatsCost; }

    /**
     * Scans the six constants in order; an unknown or null ID returns null rather than throwing,
     * because equals(null) is false.
     */
    public static PetAbility fromId(String id) {
        for (PetAbility a : values()) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    /** Returns all abilities that are unlocked at or below the given level. */
    public static List<PetAbility> getUnlockableAtLevel(int level) {
        List<PetAbility> result = new ArrayList<>();
        for (PetAbility a : values()) {
            // Includes every ability at or below the level, not just those unlocking exactly at
            // it: level 10 returns all six, and level 2 returns an empty list.
            if (level >= a.unlockLevel) result.add(a);
        }
        return result;
    }
}
