/*
 * Holds the fixed catalogue of emotes in one static list, filled once by init and read through
 * getAll, getByCategory and getById. Each entry gives an id, a display name, a description, a
 * category, a length in ticks, whether it loops and a treat price, where 0 marks it free. Every
 * reader calls init first, so lookups work without an explicit setup call, and repeated calls
 * register nothing twice.
 */
package com.norvizo.emotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Master emote registry with all emote definitions.
 */
public class EmoteRegistry {

    private static final List<PetEmote> ALL_EMOTES = new ArrayList<>();
    /**
     * Set only after every entry is added, so later calls to init return at once.
     */
    private static boolean initialized = false;

    /**
     * Each id here must match a case label in EmotePlayer's effect switch, or the emote only
     * counts down. Bow's phases change at counts 15 and 30, so its 40 ticks leave 11 for rising.
     */
    public static void init() {
        if (initialized) return;

        // ── Greetings ────────────────────────────────────────
        register(new PetEmote("wave", "Wave",
                "A friendly wave!", PetEmote.EmoteCategory.GREETING, 30, false, 0));
        register(new PetEmote("nod", "Nod",
                "A simple nod of acknowledgment.", PetEmote.EmoteCategory.GREETING, 20, false, 0));
        register(new PetEmote("bow", "Bow",
                "A respectful bow.", PetEmote.EmoteCategory.GREETING, 40, false, 25));

        // ── Dances ───────────────────────────────────────────
        register(new PetEmote("spin", "Spin",
                "Spin around in circles!", PetEmote.EmoteCategory.DANCE, 40, true, 0));
        register(new PetEmote("hop_dance", "Hop Dance",
                "Happy hopping dance!", PetEmote.EmoteCategory.DANCE, 60, true, 30));
        register(new PetEmote("wiggle", "Wiggle",
                "A cute wiggle dance.", PetEmote.EmoteCategory.DANCE, 50, true, 30));

        // ── Expressions ──────────────────────────────────────
        register(new PetEmote("happy_jump", "Happy Jump",
                "Jump for joy!", PetEmote.EmoteCategory.EXPRESSION, 25, false, 0));
        register(new PetEmote("confused", "Confused",
                "Tilt head in confusion.", PetEmote.EmoteCategory.EXPRESSION, 35, false, 0));
        register(new PetEmote("sad_droop", "Sad Droop",
                "Looking sad and droopy.", PetEmote.EmoteCategory.EXPRESSION, 60, false, 20));
        register(new PetEmote("angry_stomp", "Angry Stomp",
                "Stomp those tiny paws!", PetEmote.EmoteCategory.EXPRESSION, 30, false, 20));
        register(new PetEmote("love_hearts", "Love Hearts",
                "Show love with floating hearts!", PetEmote.EmoteCategory.EXPRESSION, 40, false, 35));

        // ── Actions ──────────────────────────────────────────
        register(new PetEmote("sit", "Sit",
                "Sit down obediently.", PetEmote.EmoteCategory.ACTION, 100, true, 0));
        register(new PetEmote("beg", "Beg",
                "Beg for treats!", PetEmote.EmoteCategory.ACTION, 60, true, 0));
        register(new PetEmote("roll_over", "Roll Over",
                "Roll over on the ground.", PetEmote.EmoteCategory.ACTION, 50, false, 25));
        register(new PetEmote("play_dead", "Play Dead",
                "Dramatically play dead!", PetEmote.EmoteCategory.ACTION, 80, false, 40));
        // Looping entries (spin, hop_dance, wiggle, sit, beg and sleep) restart when their length
        // runs out, and they play until stopped or replaced.
        register(new PetEmote("sleep", "Sleep",
                "Curl up and sleep. ZZZ...", PetEmote.EmoteCategory.ACTION, 200, true, 50));

        // ── Tricks ───────────────────────────────────────────
        register(new PetEmote("backflip", "Backflip",
                "An impressive backflip!", PetEmote.EmoteCategory.TRICK, 30, false, 40));
        register(new PetEmote("handstand", "Handstand",
                "Balance on front paws!", PetEmote.EmoteCategory.TRICK, 60, false, 50));
        // fetch_ball divides its tick count by this 80 to get its progress, so changing the length
        // stretches or shortens the whole run rather than cutting it off.
        register(new PetEmote("fetch_ball", "Fetch",
                "Chase an invisible ball!", PetEmote.EmoteCategory.TRICK, 80, false, 60));

        initialized = true;
    }

    private static void register(PetEmote emote) {
        ALL_EMOTES.add(emote);
    }

    /**
     * Returns a read-only view of the shared list rather than a copy.
     */
    public static List<PetEmote> getAll() { init(); return Collections.unmodifiableList(ALL_EMOTES); }

    public static List<PetEmote> getByCategory(PetEmote.EmoteCategory category) {
        // Keeps registration order within the category, and a category with no entries gives an
        // empty list.
        return getAll().stream().filter(e -> e.category() == category).toList();
    }

    public static PetEmote getById(String id) {
        // A linear scan returning the first entry whose id matches exactly, case included, or null
        // when none does. A null id finds nothing, and the shortcut code checks for null before
        // playing.
        return getAll().stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
    }
}
