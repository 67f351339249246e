/*
 * Picks canned pet lines at random from fixed string pools, all drawing on one shared Random. Idle
 * chatter maps a mood onto one of six rows of MOOD_CHATTER. A tap response walks a priority chain:
 * first the held item (food, weapon, valuable), then low player health, then a chance-based night
 * line, then a happy or generic line chosen by mood. Feed and play responses draw from small
 * arrays that are local to their methods.
 */
package com.norvizo.interaction;

import com.norvizo.state.PetStateManager;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/**
 * Personality-driven response system for Pet interactions.
 * Responses are influenced by the Pet's current mood, the held item,
 * the player's health, and world context.
 */
public class PetResponses {

    private static final Random RANDOM = new Random();

    /**
     * Row order matters because getIdleChatter selects rows by index 0 to 5. The rows must
     * therefore stay in the order happy, content, bored, sad, hungry, tired. Each row must also be
     * non-empty, or nextInt fails.
     */
    private static final String[][] MOOD_CHATTER = {
            { // HAPPY
                    "*bounces excitedly* Today is the BEST day!",
                    "*does a little spin* I love adventures!",
                    "*purrs loudly* You're my favorite human!",
                    "*wags tail* Where are we going next?!",
                    "*happy noises* I could do this forever!"
            },
            { // CONTENT
                    "*stretches lazily* This is nice...",
                    "*looks around calmly* Pretty place, huh?",
                    "*soft purr* Just happy to be here.",
                    "*nuzzles your leg* Thanks for having me along.",
                    "*yawns contentedly* Life is good."
            },
            { // BORED
                    "*paws at the ground* Can we do something fun?",
                    "*flops down dramatically* Soooo boooored...",
                    "*stares at a bug* ...at least something is moving.",
                    "*sighs* I wish we had a ball to chase.",
                    "*rolls over* Entertain meee!"
            },
            { // SAD
                    "*looks at you with big eyes* Do you still like me?",
                    "*quiet whimper* I feel lonely...",
                    "*curls up small* Everything feels gray today.",
                    "*droopy ears* Could you pet me?",
                    "*sniffles* I just need a hug..."
            },
            { // HUNGRY
                    "*sniffs the air* I smell food... somewhere!",
                    "*stomach growls* Feed me? Pleeeease?",
                    "*looks at you hopefully* Got any treats?",
                    "*nibbles on grass* This doesn't taste right...",
                    "*dramatic collapse* I'm STARVING! ...well, a little hungry."
            },
            { // TIRED
                    "*yawns hugely* So... sleepy...",
                    "*eyelids drooping* Five more minutes...",
                    "*stumbles a bit* Can we take a nap?",
                    "*leans against you* You make a good pillow...",
                    "*head bobbing* I'll just rest my eyes for a...zzz"
            }
    };

    private static final String[] TAP_HAPPY = {
            "*purrs and leans into your hand* That feels amazing!",
            "*does a happy wiggle* More pets please!",
            "*rolls over for belly rubs* Best. Moment. Ever!",
            "*nuzzles your hand* You always know just the right spot!",
            "*spins in a circle* I love you I love you I love you!"
    };

    private static final String[] TAP_GENERIC = {
            "*tilts head* Oh! Hi there!",
            "*perks up* You wanted my attention?",
            "*looks at you curiously* What's up?",
            "*wags tail* Hey friend!",
            "*blinks* I was just thinking about you!"
    };

    private static final String[] FOOD_RESPONSE = {
            "*eyes go wide* Is that... food?! FOR ME?!",
            "*drools a little* That smells INCREDIBLE!",
            "*bounces excitedly* Treat! Treat! TREAT!",
            "*sits perfectly still* I'm being SO good right now..."
    };

    private static final String[] WEAPON_RESPONSE = {
            "*backs up slightly* Whoa, careful with that!",
            "*puffs up proudly* Are we going into battle? I'm ready!",
            "*growls playfully* I'll protect you!",
            "*hides behind you* You handle the scary stuff..."
    };

    private static final String[] VALUABLE_RESPONSE = {
            "*eyes sparkle* Ooooh, shiny!",
            "*sniffs it* Can I have it? No? ...Can I sniff it again?",
            "*impressed whistle* You're so rich!",
            "*tries to grab it* Mine? Not mine? ...Mine?"
    };

    private static final String[] NIGHT_RESPONSES = {
            "*shivers* It's dark... stay close, okay?",
            "*looks at the stars* The sky is so pretty tonight!",
            "*yawns* Isn't it past our bedtime?",
            "*ears perk up at a noise* What was that?!"
    };

    private static final String[] LOW_HEALTH_RESPONSES = {
            "*whimpers* You're hurt! Please be careful!",
            "*nuzzles you gently* I wish I could heal you...",
            "*stands protectively* I'll keep watch while you recover!"
    };

    /**
     * Get idle chatter based on current mood.
     */
    public static String getIdleChatter(PetStateManager.Mood mood) {
        // Several moods share a row: PLAYFUL and ECSTATIC both read row 0, and DROWSY reads row 5.
        // A null mood makes this switch throw NullPointerException.
        int moodIndex = switch (mood) {
            case HAPPY, EXCITED, ECSTATIC, PLAYFUL -> 0;
            case CONTENT, CURIOUS, MISCHIEVOUS -> 1;
            case BORED, LONELY, ANXIOUS -> 2;
            case SAD -> 3;
            case HUNGRY -> 4;
            case TIRED, DROWSY -> 5;
        };
        String[] pool = MOOD_CHATTER[moodIndex];
        return pool[RANDOM.nextInt(pool.length)];
    }

    /**
     * Get a response to petting.
     */
    public static String getTapResponse(PetStateManager state) {
        // With no player there is no held item, health or world to inspect, so only a generic line
        // can be given.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return TAP_GENERIC[RANDOM.nextInt(TAP_GENERIC.length)];
        }

        // Check if player is holding an item
        ItemStack held = mc.player.getMainHandItem();
        if (!held.isEmpty()) {
            // The checks below match on the lowercased toString of the item, so the weapon and
            // valuable cases are decided by item names rather than tags.
            String itemName = held.getItem().toString().toLowerCase();

            // Food is tested first, so an item that has the FOOD component and also contains
            // "gold" in its name always gets a food line, never a valuable one.
            if (held.has(DataComponents.FOOD)) {
                return FOOD_RESPONSE[RANDOM.nextInt(FOOD_RESPONSE.length)];
            }
            // matches requires the whole string to fit the pattern. The name must end in sword or
            // bow, or in axe directly after ':' or '_'. So "iron_axe" and "crossbow" match, while
            // "pickaxe" and "bowl" do not.
            if (itemName.matches(".*(sword|[:_]axe|bow)")) {
                return WEAPON_RESPONSE[RANDOM.nextInt(WEAPON_RESPONSE.length)];
            }
            // Reached only by items that are neither food nor weapons. These are plain substring
            // checks, so any name containing one of the three words counts.
            if (itemName.contains("diamond") || itemName.contains("emerald") || itemName.contains("gold")) {
                return VALUABLE_RESPONSE[RANDOM.nextInt(VALUABLE_RESPONSE.length)];
            }
        }

        // Low health response
        if (mc.player.getHealth() / mc.player.getMaxHealth() < 0.3f) {
            // Applies when the health ratio is below 30%. With 20 max health, 5 health gives 0.25
            // and lands here. 6 health gives exactly 0.3, which falls through.
            return LOW_HEALTH_RESPONSES[RANDOM.nextInt(LOW_HEALTH_RESPONSES.length)];
        }

        // Night time
        if (mc.level != null) {
            // The modulo by 24000 gives the position within one day cycle, so the night window
            // below applies on every day, not only the first.
            long time = mc.level.getOverworldClockTime() % 24000;
            // Night means times 13001 to 22999, with both ends excluded. Even then only about 30%
            // of taps get a night line; the rest fall through to the mood check.
            if (time > 13000 && time < 23000 && RANDOM.nextFloat() < 0.3f) {
                return NIGHT_RESPONSES[RANDOM.nextInt(NIGHT_RESPONSES.length)];
            }
        }

        // Mood-based response
        PetStateManager.Mood mood = state.getMood();
        // These four moods are the same ones that getIdleChatter sends to its happy row.
        if (mood == PetStateManager.Mood.HAPPY || mood == PetStateManager.Mood.EXCITED
                || mood == PetStateManager.Mood.ECSTATIC || mood == PetStateManager.Mood.PLAYFUL) {
            return TAP_HAPPY[RANDOM.nextInt(TAP_HAPPY.length)];
        }

        return TAP_GENERIC[RANDOM.nextInt(TAP_GENERIC.length)];
    }

    /**
     * Get a response when feeding the Pet.
     */
    public static String getFeedResponse() {
        // The array is rebuilt on every call. Because it is local, it has no row-order coupling
        // with the pools above.
        String[] responses = {
                "*chomps happily* Mmm! Delicious!",
                "*licks lips* That hit the spot!",
                "*happy food dance* More? MORE?!",
                "*satisfied sigh* I was SO hungry. Thank you!",
                "*purrs while eating* Om nom nom..."
        };
        return responses[RANDOM.nextInt(responses.length)];
    }

    /**
     * Get a response when playing with the Pet.
     */
    public static String getPlayResponse() {
        String[] responses = {
                "*chases tail excitedly* WHEEE!",
                "*does zoomies* Can't catch me!",
                "*rolls in the grass* This is the LIFE!",
                "*play bows* Again! Again!",
                "*happy barks* Best game EVER!"
        };
        return responses[RANDOM.nextInt(responses.length)];
    }
}
