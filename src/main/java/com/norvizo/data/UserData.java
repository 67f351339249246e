package com.norvizo.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The complete user data structure for sync transport.
 * Serialized as JSON to the backend PUT /norvizo/sync endpoint.
 */
public class UserData {
    public List<PetData> pets = new ArrayList<>();
    public int unlockedSlots = 1;

    // User preferences
    public boolean hudEnabled = true;

    public boolean hudMinimized = false;

    public boolean chatterEnabled = true;
    public float chatterFrequency = 0.4f;
    public boolean bubblesEnabled = true;
    public boolean trailsEnabled = true;
    public boolean nameTagEnabled = true;
    public boolean soundsEnabled = true;

    public Map<String, Map<String, float[]>> cosmeticOffsets = new HashMap<>();

    // Sync metadata
    public long lastSyncedAt;
    public String syncVersion;
}
