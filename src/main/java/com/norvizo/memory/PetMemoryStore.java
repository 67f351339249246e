/*
 * Keeps up to twelve short third-person notes per pet slot and saves the whole map as
 * pretty-printed JSON under the config directory. Chat text goes through learn, which uses the
 * static extract to match first-person phrases and build a note, then remember, which skips
 * duplicates and evicts rarely recalled entries. Recall goes the other way: recallLine picks a
 * random note through recallOne, bumps its recall count, rewrites it in second person and drops it
 * into a kind-specific line. All instance methods share one map behind the object's lock, and the
 * file is loaded lazily the first time any of them runs.
 */
package com.norvizo.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Remembers little facts the player shares in conversation — preferences,
 * names, things they did — so the pet can bring them up later.
 *
 * Extraction is heuristic: it looks for first-person statements about the
 * player ("my favourite thing is ...").
 */
public class PetMemoryStore {

    /**
     * One shared Gson and one Random serve all instances; pretty printing keeps the saved file
     * readable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Random RANDOM = new Random();

    /** What kind of thing a memory is, which drives how the pet brings it up. */
    public enum Kind { FAVOURITE, FACT, SHARED, FEELING }

    public static class Memory {
        /**
         * New memories get a random UUID id and the current time in milliseconds, which the sort
         * and eviction rules later compare.
         */
        public String id = UUID.randomUUID().toString();
        /** Stored in third person, e.g. "their favourite thing is diamonds". */
        public String note;
        /**
         * The kind is stored as a name string so that the JSON holds plain text; kind() turns it
         * back into the enum.
         */
        public String kind = Kind.FACT.name();
        public long learnedAt = System.currentTimeMillis();
        public int timesRecalled = 0;

        /**
         * The no-argument constructor lets Gson build instances while loading; those start with
         * the field defaults above until the JSON fills them in.
         */
        public Memory() {}
        public Memory(String note, Kind kind) {
            this.note = note;
            this.kind = kind.name();
        }

        public Kind kind() {
            // An unknown or null kind name from the file falls back to FACT instead of failing the
            // load.
            try { return Kind.valueOf(kind); } catch (Exception e) { return Kind.FACT; }
        }
    }

    public static final int LIMIT_PER_PET = 12;

    /**
     * Maps a pet slot number to its memory list; Gson writes the integer keys as JSON object keys
     * and reads them back through the TypeToken in ensureLoaded.
     */
    private final Map<Integer, List<Memory>> memories = new HashMap<>();
    private boolean loaded = false;

    // ---- Access -------------------------------------------------------

    public synchronized List<Memory> memories(int slot) {
        ensureLoaded();
        // Returns a copy, so callers may sort or edit it without touching the stored list; an
        // unknown slot gives an empty list.
        return new ArrayList<>(memories.getOrDefault(slot, List.of()));
    }

    /** Returns the pet's memories, most-recalled first, then newest first. */
    public synchronized List<Memory> mostRecalled(int slot) {
        List<Memory> list = memories(slot);
        // Example: A recalled 3 times, B recalled 3 times but learned later, and C never recalled
        // sort as B, A, C.
        list.sort(Comparator.comparingInt((Memory m) -> m.timesRecalled)
                .reversed()
                .thenComparing(Comparator.<Memory>comparingLong(m -> m.learnedAt).reversed()));
        return list;
    }

    /** A short string of things this pet knows about their person, for a prompt. */
    public synchronized String promptContext(int slot, int limit) {
        List<Memory> relevant = mostRecalled(slot);
        // Returns null when nothing is known; otherwise it joins up to limit notes with "; ", so a
        // limit of 2 over notes x, y, z gives "x; y", and a limit of 0 gives an empty string.
        if (relevant.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(limit, relevant.size()); i++) {
            if (i > 0) sb.append("; ");
            sb.append(relevant.get(i).note);
        }
        return sb.toString();
    }

    /**
     * Picks a random memory for the pet to bring up now and records that it
     * was recalled.
     */
    public synchronized Optional<Memory> recallOne(int slot) {
        // This works on the live list rather than a copy, so the timesRecalled increment is kept
        // and then saved.
        ensureLoaded();
        List<Memory> list = memories.getOrDefault(slot, List.of());
        if (list.isEmpty()) return Optional.empty();
        // Every memory in the slot has the same chance of being picked; recall counts do not
        // weight the choice.
        Memory picked = list.get(RANDOM.nextInt(list.size()));
        picked.timesRecalled++;
        save();
        return Optional.of(picked);
    }

    /** Builds a ready-to-show recall line in the pet's voice. */
    public synchronized String recallLine(int slot) {
        Optional<Memory> m = recallOne(slot);
        if (m.isEmpty()) return null;
        Memory memory = m.get();
        // Example: the note "they are scared of spiders" becomes "you are scared of spiders"
        // before it is put into a template.
        String you = toSecondPerson(memory.note);
        // The switch covers every Kind, so each memory maps to a non-empty pool of lines.
        String[] pool = switch (memory.kind()) {
            case FAVOURITE -> new String[] {
                "*wags tail* I haven't forgotten: " + you + "!",
                "*perks up* Still true that " + you + "?",
                "*happy wiggle* I was just thinking about how " + you + ".",
            };
            case FACT -> new String[] {
                "*tilts head* I remember " + you + ".",
                "*sits* " + capitalize(you) + ", right? I pay attention!",
            };
            case SHARED -> new String[] {
                "*happy sigh* Remember when " + you + "? Good times.",
                "*nuzzles* I keep thinking about the day " + you + ".",
            };
            case FEELING -> new String[] {
                "*nuzzles you* Last time " + you + ". How are you feeling today?",
                "*soft look* I remember " + you + ". I'm here if you need me.",
            };
        };
        return pool[RANDOM.nextInt(pool.length)];
    }

    // ---- Mutation ------------------------------------------------------

    /** Remembers a fact the player volunteered. */
    public synchronized void remember(String note, Kind kind, int slot) {
        ensureLoaded();
        // The slot's list is created here if missing, so even a note rejected as a duplicate
        // leaves an empty list behind.
        List<Memory> list = memories.computeIfAbsent(slot, k -> new ArrayList<>());

        // Don't store the same thing twice (case-insensitive).
        String normalised = note.toLowerCase(Locale.ROOT).trim();
        for (Memory m : list) {
            if (m.note != null && m.note.toLowerCase(Locale.ROOT).equals(normalised)) {
                return;
            }
        }

        list.add(new Memory(note, kind));

        // Keep memory bounded; drop the least-recalled, oldest memories first.
        if (list.size() > LIMIT_PER_PET) {
            // The sort is ascending, so index 0 holds the fewest recalls and then the oldest. The
            // new note has zero recalls and the newest time, so it is the one removed only if
            // every older note has been recalled at least once. The sort also leaves the stored
            // list in this new order.
            list.sort(Comparator.comparingInt((Memory m) -> m.timesRecalled)
                   .thenComparingLong(m -> m.learnedAt));
            while (list.size() > LIMIT_PER_PET) list.remove(0);
        }
        save();
    }

    public synchronized void markRecalled(String id, int slot) {
        // Only the first memory with a matching id is bumped, and the file is written only when
        // one is found.
        ensureLoaded();
        for (Memory m : memories.getOrDefault(slot, List.of())) {
            if (m.id.equals(id)) {
                m.timesRecalled++;
                save();
                return;
            }
        }
    }

    public synchronized void forget(String id, int slot) {
        ensureLoaded();
        List<Memory> list = memories.get(slot);
        if (list == null) return;
        // The file is rewritten whenever the slot exists, even if no id matched.
        list.removeIf(m -> m.id.equals(id));
        save();
    }

    public synchronized void forgetAll(int slot) {
        // The whole slot entry is dropped rather than emptied, so later reads see the slot as
        // unknown.
        ensureLoaded();
        memories.remove(slot);
        save();
    }

    /**
     * This method is not synchronized itself: extract is static and needs no state, and storing
     * goes through the synchronized remember.
     */
    public void learn(String message, int slot) {
        extract(message).ifPresent(e -> remember(e.note(), e.kind(), slot));
    }

    // ---- Extraction ----------------------------------------------------

    public record Extracted(String note, Kind kind) {}

    private record Marker(String marker, Kind kind, String template) {}

    /**
     * First-person statements worth remembering. `{}` is the thing's detail.
     * Checked in order, so more specific markers come before the ones they
     * contain. Negation is handled separately; these describe *positive* facts.
     */
    private static final List<Marker> MARKERS = List.of(
        new Marker("my favourite thing is ", Kind.FAVOURITE, "their favourite thing is {}"),
        new Marker("my favorite thing is ", Kind.FAVOURITE, "their favourite thing is {}"),
        new Marker("my favourite ", Kind.FAVOURITE, "their favourite {}"),
        new Marker("my favorite ", Kind.FAVOURITE, "their favourite {}"),
        new Marker("i'm scared of ", Kind.FACT, "they are scared of {}"),
        new Marker("i am scared of ", Kind.FACT, "they are scared of {}"),
        new Marker("i'm afraid of ", Kind.FACT, "they are scared of {}"),
        new Marker("i'm allergic to ", Kind.FACT, "they are allergic to {}"),
        new Marker("i really like ", Kind.FAVOURITE, "they like {}"),
        new Marker("i love ", Kind.FAVOURITE, "they love {}"),
        new Marker("i like ", Kind.FAVOURITE, "they like {}"),
        new Marker("i hate ", Kind.FACT, "they do not like {}"),
        new Marker("my name is ", Kind.FACT, "they are called {}"),
        new Marker("i live in ", Kind.FACT, "they live in {}"),
        new Marker("i'm learning ", Kind.FACT, "they are learning {}"),
        new Marker("i am learning ", Kind.FACT, "they are learning {}"),
        new Marker("i play ", Kind.FACT, "they play {}"),
        new Marker("i have a ", Kind.FACT, "they have a {}"),
        // Shared experiences.
        new Marker("we got a ", Kind.SHARED, "they got a {}"),
        new Marker("i went to ", Kind.SHARED, "they went to {}"),
        new Marker("today i ", Kind.SHARED, "today they {}"),
        new Marker("i just ", Kind.SHARED, "they just {}"),
        // How they're doing — mood cues.
        new Marker("i'm feeling ", Kind.FEELING, "they were feeling {}"),
        new Marker("i am feeling ", Kind.FEELING, "they were feeling {}"),
        new Marker("i feel ", Kind.FEELING, "they were feeling {}")
    );

    /** Things too vague to be worth remembering on their own. */
    private static final Set<String> EMPTY_DETAILS = Set.of(
        "it", "that", "this", "you", "them", "him", "her", "us", "me",
        "stuff", "things", "thing", "everything", "anything", "something",
        "a lot", "lots", "too", "so much", "more", "here", "there", "now"
    );

    /** Words that, if they appear just before a marker, flip its meaning. */
    private static final String[] NEGATIONS = {
        "don't", "dont", "do not", "didn't", "didnt", "never",
        "not ", "no longer", "used to"
    };

    /**
     * Pulls out the sort of thing worth knowing. Returns empty when there is
     * nothing solid enough to remember.
     */
    public static Optional<Extracted> extract(String message) {
        if (message == null) return Optional.empty();
        // Ignore an appended context tail; it isn't something they said.
        int ctx = message.indexOf("\n[Context:");
        String text = (ctx >= 0 ? message.substring(0, ctx) : message).trim();
        // After trimming, only messages of 5 to 199 characters are examined.
        if (text.length() <= 4 || text.length() >= 200) return Optional.empty();

        // Markers are matched against the lowercased copy, while details are cut from the original
        // text at the same index, so the player's own capitalisation is kept.
        String lower = text.toLowerCase(Locale.ROOT);

        // "X is my favourite" phrased with X first, which no forward marker catches.
        for (String tail : new String[] {" is my favourite", " is my favorite",
                                         " are my favourite", " are my favorite"}) {
            // Example: in "Diamonds are my favourite!" the tail starts at index 8, so "Diamonds"
            // is captured and stored as "their favourite is Diamonds". The at > 0 test needs some
            // text before the tail, and this pass runs before every forward marker.
            int at = lower.indexOf(tail);
            if (at > 0) {
                // The thing is what follows the last clause breaker before the tail.
                String head = text.substring(0, at);
                for (String breaker : CLAUSE_BREAKERS) {
                    int cut = head.toLowerCase(Locale.ROOT).lastIndexOf(breaker);
                    if (cut >= 0) head = head.substring(cut + breaker.length());
                }
                String detail = tidy(head);
                if (detail != null && !isNegated(lower, at)) {
                    return Optional.of(new Extracted("their favourite is " + detail,
                                                     Kind.FAVOURITE));
                }
            }
        }

        for (Marker m : MARKERS) {
            // Only the first occurrence of each marker is tested; if that one is negated or tidies
            // to nothing, later occurrences of the same marker are not tried.
            int at = lower.indexOf(m.marker());
            if (at < 0) continue;
            if (!startsAWord(lower, at)) continue;          // "hi like" must not match "i like"
            if (isNegated(lower, at)) continue;

            String detail = tidy(text.substring(at + m.marker().length()));
            // A vague or empty detail does not end extraction; the next marker is tried.
            if (detail == null) continue;

            String note = m.template().replace("{}", detail);
            return Optional.of(new Extracted(note, m.kind()));
        }
        return Optional.empty();
    }

    /** Cleans a captured detail into something worth repeating back, or null. */
    private static String tidy(String raw) {
        String detail = raw.trim();

        // Stop at clause breakers so "i like cats but not dogs" stays about one thing.
        for (String breaker : CLAUSE_BREAKERS) {
            // Each breaker cuts at its first match in what is left, so "cats but not dogs, really"
            // loses ", really" and then " but not dogs", leaving "cats".
            int cut = detail.toLowerCase(Locale.ROOT).indexOf(breaker);
            if (cut >= 0) detail = detail.substring(0, cut);
        }
        // Strip leading and trailing punctuation and whitespace.
        detail = detail.replaceAll("^[.!?,;:\\s]+|[.!?,;:\\s]+$", "").trim();

        // Too short, too long, or too vague to be a real memory.
        if (detail.length() <= 1 || detail.length() >= 80) return null;
        if (EMPTY_DETAILS.contains(detail.toLowerCase(Locale.ROOT))) return null;
        return detail;
    }

    private static final String[] CLAUSE_BREAKERS = {
        ", ", ". ", "! ", "? ", " but ", " because ", " and i ", " and we ", " so i ", " although "
    };

    /** The marker must start a word, so it doesn't match inside another word. */
    private static boolean startsAWord(String text, int index) {
        // A match at the very start of the text always counts as a word start.
        if (index <= 0) return true;
        char before = text.charAt(index - 1);
        return !Character.isLetterOrDigit(before);
    }

    /** True if a negation sits within the 14 characters just before the match. */
    private static boolean isNegated(String lower, int index) {
        // Example: in "i never said that i like peas" the marker sits at index 18, so the window
        // covers indices 4 to 17 ("ver said that "). Because "never" is only partly inside, the
        // like is still learned; three letters closer and it would be rejected.
        int start = Math.max(0, index - 14);
        String window = lower.substring(start, index);
        for (String n : NEGATIONS) {
            if (window.contains(n)) return true;
        }
        return false;
    }

    /**
     * Converts a third-person memory note to second person so the pet can
     * speak about it directly: "their favourite thing is diamonds" becomes
     * "your favourite thing is diamonds".
     */
    public static String toSecondPerson(String note) {
        if (note == null) return "";
        String s = note;
        // Matching ignores case but the replacements are lowercase, so "Their cat" becomes "your
        // cat". Word boundaries keep "theirs" and "theyre" unchanged.
        s = s.replaceAll("(?i)\\btheir\\b", "your");
        s = s.replaceAll("(?i)\\bthey are\\b", "you are");
        s = s.replaceAll("(?i)\\bthey were\\b", "you were");
        s = s.replaceAll("(?i)\\bthey do not\\b", "you do not");
        s = s.replaceAll("(?i)\\bthey\\b", "you");
        // Fix the verb agreement of "you likes".
        s = s.replaceAll("(?i)\\byou likes\\b", "you like");
        return s;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---- Persistence ---------------------------------------------------

    private static Path file() {
        // The file sits at configDir/norvizo/memories.json and holds every slot.
        return PlatformConfig.configDir().resolve("norvizo").resolve("memories.json");
    }

    private void ensureLoaded() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is not tried again and
        // the store then runs from an empty map.
        loaded = true;
        Path path = file();
        if (!Files.exists(path)) return;
        try {
            String json = Files.readString(path);
            Map<Integer, List<Memory>> data = GSON.fromJson(json,
                new TypeToken<Map<Integer, List<Memory>>>() {}.getType());
            // putAll adds the loaded slots to anything already in the map, replacing any slot that
            // exists in both.
            if (data != null) memories.putAll(data);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to load pet memories: {}", e.getMessage());
        }
    }

    private void save() {
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            // Every save rewrites the whole map; only IOException is caught and logged, so other
            // failures reach the caller.
            Files.writeString(path, GSON.toJson(memories));
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to save pet memories: {}", e.getMessage());
        }
    }
}
