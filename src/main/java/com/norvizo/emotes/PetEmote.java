package com.norvizo.emotes;

/**
 * Definition of a pet emote (animation).
 *
 * Emotes are triggered by the player or automatically and drive
 * the pet's movement for a short duration.
 */
public record PetEmote(
        String id,
        String displayName,
        String description,
        EmoteCategory category,
        int durationTicks,
        boolean looping,
        int priceTreats
) {
    /** Convenience constructor for free emotes. */
    public PetEmote(String id, String displayName, String description,
                    EmoteCategory category, int durationTicks, boolean looping) {
        this(id, displayName, description, category, durationTicks, looping, 0);
    }

    public boolean isFree() { return priceTreats <= 0; }

    public enum EmoteCategory {
        GREETING("Greetings"),
        DANCE("Dances"),
        EXPRESSION("Expressions"),
        ACTION("Actions"),
        TRICK("Tricks");

        private final String label;
        EmoteCategory(String label) { this.label = label; }
        public String getLabel() { return label; }
    }
}
