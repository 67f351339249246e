package com.norvizo.emotes;

import com.norvizo.Norvizo;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.state.PetStateManager;

import java.util.List;
import java.util.Random;

/**
 * Handles emote shortcuts and auto-reaction triggering.
 * Periodically auto-triggers emotes based on the pet's mood.
 * Player shortcuts play the emotes assigned to the active kennel slot.
 */
public class EmoteShortcuts {

    private static final Random RANDOM = new Random();
    private static int autoTriggerTimer = 0;
    private static final int AUTO_TRIGGER_INTERVAL = 400; // 20 seconds

    /** Play the emote assigned to the given shortcut index. */
    public static void triggerShortcut(int index) {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();
        KennelSlot slot = kennel.getActiveSlot();
        if (slot == null) return;

        List<String> shortcuts = slot.getEmoteShortcuts();
        if (shortcuts == null || index >= shortcuts.size()) return;

        String emoteId = shortcuts.get(index);
        PetEmote emote = EmoteRegistry.getById(emoteId);
        if (emote != null) {
            EmotePlayer.play(emote);
            Norvizo.LOGGER.info("Triggered emote shortcut {}: {}", index, emote.displayName());
        }
    }

    /** Auto-trigger emotes based on pet state. Called from tick handler. */
    public static void tick() {
        autoTriggerTimer++;
        if (autoTriggerTimer < AUTO_TRIGGER_INTERVAL) return;
        autoTriggerTimer = 0;

        if (EmotePlayer.isPlaying()) return; // Don't interrupt current emote
        if (RANDOM.nextFloat() > 0.3f) return; // 30% chance each interval

        PetStateManager state = Norvizo.getInstance().getStateManager();
        PetStateManager.Mood mood = state.getMood();

        // Pick contextual emote based on mood
        String emoteId = switch (mood) {
            case HAPPY, ECSTATIC -> pickRandom("happy_jump", "spin", "wave");
            case PLAYFUL -> pickRandom("hop_dance", "spin", "backflip", "wiggle");
            case CURIOUS -> pickRandom("confused", "nod", "wave");
            case MISCHIEVOUS -> pickRandom("backflip", "spin", "angry_stomp");
            case SAD, LONELY -> pickRandom("sad_droop", "bow");
            case TIRED, DROWSY -> pickRandom("sleep", "sit");
            case HUNGRY -> pickRandom("beg", "sad_droop");
            case CONTENT -> pickRandom("nod", "sit", "wave");
            case ANXIOUS -> pickRandom("confused", "roll_over");
            default -> pickRandom("nod", "wave", "sit");
        };

        PetEmote emote = EmoteRegistry.getById(emoteId);
        if (emote != null) EmotePlayer.play(emote);
    }

    /** Pick a random emote from the given IDs. */
    private static String pickRandom(String... options) {
        return options[RANDOM.nextInt(options.length)];
    }
}
