/*
 * Runs a five-round call-and-response rhythm game as a state machine driven by the screen's tick
 * and tap calls. Each round the AI reveals a generated phrase of timed pad notes (SHOWING) and
 * pauses (HANDING_OVER). The player's turn (PLAYING) then runs its own clock from a negative
 * lead-in, while tap matches presses to notes and play marks notes whose window has passed as
 * missed. After the grace period the round is settled and a new phrase is built, until round five
 * ends in FINISHED. Answered and missed sets are per round; score, hits, combo and offsets span
 * the session.
 */
package com.norvizo.games;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Turn-based rhythm recall. Pure logic — the pads, beat markers and palette
 * live in the screen and drive this through {@link #tap(int)} and
 * {@link #tick(double)}.
 *
 * <p>Five rounds. The AI flashes a phrase of pads, the player echoes it in
 * time; each echo is judged by how close to the beat it lands. The game
 * counts as completed when at least half of all notes asked for were hit.
 */
public final class PawprintsGame {

    public enum Phase {
        SHOWING,    // the AI is revealing the pattern
        HANDING_OVER,// brief beat before the player's half of the round
        PLAYING,    // the player echoes
        FINISHED,   // the session is over
    }

    /** Rounds played before the game finishes. */
    public static final int ROUNDS_TO_WIN = 5;

    public static final int PAD_COUNT = 4;

    /** Tempo, in seconds: one beat, and the lead-in before the player's turn. */
    public static final double BEAT_SECONDS = 0.6;
    /**
     * When the turn starts the clock is set to minus this, so a note at time 0 lands 1.2 seconds
     * into the turn.
     */
    public static final double APPROACH_SECONDS = 1.2;

    /** The pause between the AI's half of a round and the player's. */
    public static final double HANDOVER_SECONDS = 0.7;

    /** How close to the beat still counts as on time. */
    public static final double PERFECT_WINDOW = 0.065;
    /**
     * Taps beyond this but still inside HIT_WINDOW score but reset the combo; e.g. 0.135 s late
     * counts as a hit yet breaks the chain.
     */
    public static final double GOOD_WINDOW = 0.13;
    /** How far off the beat a tap can land and still find its note at all. */
    public static final double HIT_WINDOW = 0.14;

    /**
     * Breathing room after the last note, before the round is judged. Every
     * note in the chart is tappable for a fraction of a beat after it lands, so
     * the chart has to be held open long enough that a late echo isn't charged
     * as a miss before it can arrive.
     */
    public static final double GRACE_SECONDS = 0.45;

    /**
     * Any hit outside PERFECT_WINDOW is EARLY or LATE by its sign alone, and earns the base 10
     * points.
     */
    public enum Judgement {
        PERFECT(20, "Perfect"),
        EARLY(10, "Early"),
        LATE(10, "Late"),;

        public final int points;
        public final String label;

        Judgement(int points, String label) {
            this.points = points;
            this.label = label;
        }
    }

    /**
     * Every callback defaults to a no-op, so a listener overrides only what it needs.
     */
    public interface Listener {
        default void onPadShown(int pad) {}

        default void onTurnStart() {}

        default void onJudged(Judgement judgement, int pad, int combo, int points) {}

        default void onMissed(int pad) {}

        default void onRoundCleared(int nextRound, boolean cleanRound) {}

        default void onFinished(int score, int roundsCleared, boolean didComplete, int bestCombo) {}
    }

    private final Random rng;

    // --- round state ---------------------------------------------------

    private Phase phase = Phase.SHOWING;
    /** Seconds the current phase has been running. */
    private double elapsed = 0.0;

    // --- the phrase ------------------------------------------------------

    private List<Note> phrase = new ArrayList<>();
    /** Where the reveal is up to in its phrase. */
    private int struck = 0;

    private int round = 1;

    // --- score ---------------------------------------------------------

    private int score = 0;
    /** Echoes that found their note, across the whole run. */
    private int hits = 0;

    /**
     * Sum of the phrase sizes of settled rounds, used as the denominator of the completion hit
     * rate.
     */
    private int expectedNotes = 0;

    // --- combo ---------------------------------------------------------

    private final Set<Integer> answered = new HashSet<>();
    /**
     * Ids of notes whose window closed unhit this round; checked before marking so each note is
     * reported missed at most once.
     */
    private final Set<Integer> missed = new HashSet<>();
    /** Echo offsets from the beat, for a read on timing at the end. */
    private final List<Double> offsets = new ArrayList<>();

    /**
     * Consecutive hits within GOOD_WINDOW; a miss or a tap beyond GOOD_WINDOW resets it.
     */
    private int combo = 0;
    private int bestCombo = 0;

    // --- Listener -------------------------------------------------------

    private final Listener listener;

    /**
     * Pad flashed during the reveal and the phase-clock time its flash ends; -1 means none.
     */
    private int shownPad = -1;
    private double shownPadUntil = 0;

    public PawprintsGame(long seed, Listener listener) {
        this.rng = new Random(seed);
        // A null listener is replaced with an empty one so callbacks need no null checks.
        this.listener = listener != null ? listener : new Listener() {};
        // The seeded Random makes every phrase of a session reproducible from the seed.
        this.phrase = phrase(1);
    }

    /** Notes in the phrase for the given round — three at first, then four. */
    public static int noteCount(int round) {
        return round <= 1 ? 3 : 4;
    }

    /** Whether off-beat notes enter the phrase, which they do from round three. */
    public static boolean usesOffbeats(int round) {
        return round >= 3;
    }

    /** The notes of the current round's phrase. */
    public List<Note> phrase() {
        return phrase;
    }

    /**
     * Steps a slot counter: rounds one and two place notes a full beat apart, e.g. 0, 0.6, 1.2 in
     * round one; from round three the step halves to 0.3 and each gap is one or two slots, giving
     * times such as 0, 0.3, 0.9, 1.2.
     */
    private List<Note> phrase(int round) {
        int wanted = noteCount(round);
        // A readable spacing, off-beats sneaking in from round three.
        double step = PawprintsGame.usesOffbeats(round) ? BEAT_SECONDS / 2 : BEAT_SECONDS;
        List<Note> notes = new ArrayList<>();
        int slot = 0;
        int lastPad = -1;
        for (int i = 0; i < wanted; i++) {
            int pad = rng.nextInt(PAD_COUNT);
            // Never ask for the same pad twice in a row — it would read as one note held.
            if (pad == lastPad) pad = (pad + 1 + rng.nextInt(PAD_COUNT - 1)) % PAD_COUNT;
            lastPad = pad;
            // A note's id is its index in the phrase, so ids restart at 0 every round.
            notes.add(new Note(i, pad, slot * step));
            slot += PawprintsGame.usesOffbeats(round) ? 1 + rng.nextInt(2) : 1;
        }
        return notes;
    }

    // --- The clock ---------------------------------------------------------

    /** Advance by real seconds. Drives the reveal, the handover and the echo. */
    public void tick(double dt) {
        if (dt <= 0) return;
        switch (phase) {
            case SHOWING -> show(dt);
            case HANDING_OVER -> {
                elapsed += dt;
                if (elapsed >= HANDOVER_SECONDS) {
                    phase = Phase.PLAYING;
                    elapsed = -APPROACH_SECONDS;
                    listener.onTurnStart();
                }
            }
            case PLAYING -> play(dt);
            default -> {
            }
        }
    }

    /** The AI revealing its phrase: flash each note, then hand over. */
    private void show(double dt) {
        // A flash ends on the first tick at or past shownPadUntil, about 0.36 seconds after it
        // started.
        if (shownPad >= 0 && elapsed >= shownPadUntil) shownPad = -1;
        if (struck >= phrase.size()) {
            // A beat after the last note, then the handover.
            double tail = (phrase.isEmpty() ? 0 : phrase.get(phrase.size() - 1).time()) + BEAT_SECONDS;
            elapsed += dt;
            if (elapsed >= tail) {
                phase = Phase.HANDING_OVER;
                elapsed = 0;
                shownPad = -1;
            }
            return;
        }
        // Wait out the spacing to the next note before revealing it.
        double due = phrase.get(struck).time();
        // The clock is compared before it advances, so a note is revealed on the first tick whose
        // starting time has reached it, and at most one note per tick.
        if (elapsed < due) {
            elapsed += dt;
            return;
        }
        Note note = phrase.get(struck);
        struck++;
        elapsed += dt;
        shownPad = note.pad();
        shownPadUntil = elapsed + 0.36;
        listener.onPadShown(note.pad());
    }

    /** The player echoing: walk the notes past the beat, marking the ones lost. */
    private void play(double dt) {
        // Miss any note whose window has closed without a hit.
        double next = elapsed + dt;
        double lastNote = phrase.isEmpty() ? 0 : phrase.get(phrase.size() - 1).time();
        for (Note note : phrase) {
            if (answered.contains(note.id()) || missed.contains(note.id())) continue;
            // Misses use the clock after this step, so a note at 0.6 is lost once a step would
            // carry past 0.74.
            if (next > note.time() + HIT_WINDOW) {
                missed.add(note.id());
                combo = 0;
                listener.onMissed(note.pad());
            }
        }

        // GRACE_SECONDS exceeds HIT_WINDOW, so by the time the round settles every unanswered note
        // has already been marked missed in this same call.
        if (next < lastNote + GRACE_SECONDS) {
            elapsed = next;
            return;
        }
        // The last note has had its say — settle the round.
        expectedNotes += phrase.size();
        // Zero means every note was answered, which is what cleanRound reports.
        int missedCount = phrase.size() - answered.size();

        if (round >= ROUNDS_TO_WIN) {
            phase = Phase.FINISHED;
            double hitRate = expectedNotes > 0 ? (double) hits / expectedNotes : 0;
            // Completion needs half the notes of the whole session hit; five rounds ask for 3 + 4
            // × 4 = 19, so 10 hits are needed.
            boolean didComplete = hitRate >= 0.5;
            listener.onFinished(score, round, didComplete, bestCombo);
        } else {
            round++;
            // Clearing here lets the new phrase's ids, which restart at 0, begin unanswered and
            // unmissed.
            answered.clear();
            missed.clear();
            phrase = phrase(round);
            struck = 0;
            elapsed = 0;
            phase = Phase.SHOWING;
            listener.onRoundCleared(round, missedCount == 0);
        }
    }

    // --- The player --------------------------------------------------------

    /** A tap, matched to the note it is closest to within the window. */
    public boolean tap(int pad) {
        // Taps are taken only during PLAYING, including its negative-clock lead-in.
        if (phase != Phase.PLAYING) return false;
        // Find the nearest unanswered note on this pad inside the window.
        Note best = null;
        double bestDist = Double.MAX_VALUE;
        for (Note note : phrase) {
            if (note.pad() != pad || answered.contains(note.id())) continue;
            double d = Math.abs(note.time() - elapsed);
            // The strict comparison keeps the earlier note when two are equally far away.
            if (d < bestDist) {
                bestDist = d;
                best = note;
            }
        }
        if (best == null) return false;
        double offset = elapsed - best.time();
        // Only the nearest note is tested, so if it lies outside HIT_WINDOW no other note on this
        // pad could be inside it.
        if (Math.abs(offset) > HIT_WINDOW) return false;

        answered.add(best.id());
        offsets.add(offset);
        hits++;
        Judgement judgement = judge(offset);
        if (Math.abs(offset) <= GOOD_WINDOW) {
            combo++;
            bestCombo = Math.max(bestCombo, combo);
        } else {
            combo = 0;
        }
        // The multiplier is 1 for combos 0 to 3, 2 for 4 to 7 and 3 from 8 on; e.g. a PERFECT at
        // combo 5 scores 20 × 2 = 40.
        int multiplier = 1 + Math.min(combo, 8) / 4;
        int points = judgement.points * multiplier;
        score += points;
        listener.onJudged(judgement, pad, combo, points);
        return true;
    }

    /**
     * Beyond PERFECT_WINDOW only the sign matters: -0.05 is PERFECT, -0.1 is EARLY and 0.1 is
     * LATE.
     */
    public static Judgement judge(double offset) {
        double size = Math.abs(offset);
        if (size <= PERFECT_WINDOW) return Judgement.PERFECT;
        return offset < 0 ? Judgement.EARLY : Judgement.LATE;
    }

    // --- Reads ---------------------------------------------------------------

    public Phase phase() {
        return phase;
    }

    public int round() {
        return round;
    }

    public int score() {
        return score;
    }

    public int combo() {
        return combo;
    }

    public int bestCombo() {
        return bestCombo;
    }

    public int hits() {
        return hits;
    }

    public boolean isAnswered(Note n) {
        return answered.contains(n.id());
    }

    public boolean isMissed(Note n) {
        return missed.contains(n.id());
    }

    /**
     * Seconds into the player's turn, for drawing the playhead; negative during
     * the lead-in, negative infinity outside the turn.
     */
    public double playhead() {
        return phase == Phase.PLAYING ? elapsed : Double.NEGATIVE_INFINITY;
    }

    /**
     * The pad the AI is flashing right now, or -1 between notes.
     */
    public int shownPad() {
        return phase == Phase.SHOWING ? shownPad : -1;
    }

    /** Mean echo offset from the beat, in seconds. Negative means early. */
    public double meanOffset() {
        // With no recorded taps the mean is 0 instead of a division by zero.
        if (offsets.isEmpty()) return 0;
        double sum = 0;
        for (double o : offsets) sum += o;
        return sum / offsets.size();
    }

    /** A note in the phrase, scheduled to land at {@code time()} seconds. */
    public record Note(int id, int pad, double time) {}
}
