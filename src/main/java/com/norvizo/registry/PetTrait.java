/*
 * Defines fifteen fixed personality traits, each with a symbol, a name, a description and a color,
 * and picks three distinct traits for a pet. defaultTraitsFor seeds randomTraits with the hash of
 * the pet type id, so the same id always yields the same three traits.
 */
package com.norvizo.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum PetTrait {
    /**
     * Order matters: randomTraits shuffles values() in declaration order, so reordering, adding or
     * removing constants changes the traits that every seeded call returns.
     */
    PLAYFUL("✨", "Playful", "Loves to have fun and play games", 0xFFFFAA00),
    SHY("♡", "Shy", "Quiet and easily startled", 0xFFFF88CC),
    BRAVE("⚔", "Brave", "Fearless and protective", 0xFFFF4444),
    CURIOUS("❓", "Curious", "Always exploring and asking questions", 0xFF44CCFF),
    LAZY("☕", "Lazy", "Prefers napping over adventure", 0xFF8888AA),
    MISCHIEVOUS("☠", "Mischievous", "Loves pranks and causing trouble", 0xFFCC44CC),
    WISE("☆", "Wise", "Thoughtful and offers sage advice", 0xFFAADDFF),
    CHEERFUL("☺", "Cheerful", "Always happy and optimistic", 0xFF44FF44),
    GRUMPY("☹", "Grumpy", "Easily annoyed but secretly caring", 0xFFBB6644),
    LOYAL("♥", "Loyal", "Devoted and always by your side", 0xFFFF6688),
    FOODIE("❤", "Foodie", "Obsessed with treats and snacks", 0xFFFFCC44),
    ADVENTUROUS("→", "Adventurous", "Loves exploring new places", 0xFF44FFAA),
    CLINGY("⌂", "Clingy", "Never wants to leave your side", 0xFFFF99CC),
    ENERGETIC("⚡", "Energetic", "Boundless energy, always moving", 0xFFFFDD00),
    GENTLE("❀", "Gentle", "Soft and caring, never aggressive", 0xFFAAFFDD);

    private final String icon;
    private final String displayName;
    private final String description;
    private final int color;

    PetTrait(String icon, String displayName, String description, int color) {
        this.icon = icon;
        this.displayName = displayName;
        this.description = description;
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns 3 random traits chosen from all available traits.
     * Deterministic when given a seeded Random.
     */
    public static List<PetTrait> randomTraits(Random random) {
        // values() is copied into an ArrayList because List.of is immutable and shuffle has to
        // swap elements. The three results are always distinct, because a shuffle only permutes
        // the list.
        List<PetTrait> all = new ArrayList<>(List.of(values()));
        Collections.shuffle(all, random);
        return List.of(all.get(0), all.get(1), all.get(2));
    }

    /**
     * Returns 3 deterministic random traits for a given pet type.
     * Uses pet type hashCode as seed so results are consistent across calls.
     */
    public static List<PetTrait> defaultTraitsFor(String petTypeId) {
        // String.hashCode and java.util.Random are both fully specified, so an id gives the same
        // traits on any JVM. A null id throws a NullPointerException.
        return randomTraits(new Random(petTypeId.hashCode()));
    }
}
