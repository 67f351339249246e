/*
 * Holds one nearby pet as reported by the backend: its owner, appearance, cosmetics, emote and
 * position offsets, filled field by field from the parsed JSON and then handed to the remote pet
 * code.
 */
package com.norvizo.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Data class representing a nearby pet received from the Norvizo backend.
 * Parsed from the "nearby" array in the heartbeat response.
 */
public class PetPresenceData {
    public UUID playerUuid;
    public String playerName;
    public String petTypeId;
    public String petName;
    public String variantId;
    public int tintColor;
    public boolean tiny;
    /**
     * Never null after construction, so readers can iterate it without checks; keys and values are
     * the raw strings from the JSON object.
     */
    public Map<String, String> equippedCosmetics;
    /**
     * The constructor does not set this, and it stays null when an entry has no cosmetic_offsets
     * object.
     */
    public Map<String, Map<String, float[]>> cosmeticOffsets;
    public String emoteState;

    /** Offset from the viewer's player position (X) */
    public float offsetX;
    /** Offset from the viewer's player position (Y) */
    public float offsetY;
    /** Offset from the viewer's player position (Z) */
    public float offsetZ;

    public PetPresenceData() {
        this.equippedCosmetics = new HashMap<>();
    }

    @Override
    public String toString() {
        return "PetPresence{" + playerName + "/" + petTypeId + " at (" + offsetX + "," + offsetY + "," + offsetZ + ")}";
    }
}
