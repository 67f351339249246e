/*
 * Runs the state manager's tick in bursts of 20 and checks the exact changes to the active slot's
 * hunger, happiness and energy, first with the player standing still and then after a one-block
 * move. It then sets the needs directly and reads the mood, with no traits and with four traits,
 * to pin down the mood table. The finally block moves the player back, restores the traits and
 * refills all needs to 100.
 */
package com.norvizo;

import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetTrait;
import com.norvizo.state.PetStateManager;
import com.norvizo.state.PetStateManager.Mood;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The needs rule: each second of ticks the needs decay, resting restores energy, walking cheers; the mood follows. */
class PetNeedsTest {

    @Test
    void needsDecayEverySecondAndTheMoodFollowsThem() throws Exception {
        ActivePet.ensure();
        PetStateManager state = Norvizo.getInstance().getStateManager();
        KennelSlot slot = ActivePet.slot();
        List<PetTrait> traits = slot.getTraits();
        LocalPlayer player = Minecraft.getInstance().player;
        // Twenty ticks make one second, the step at which needs decay.
        Runnable second = () -> { for (int i = 0; i < 20; i++) state.tick(); };
        try {
            second.run(); // the decay compares the player's position with the last second's
            needs(slot, 50, 50, 50);
            second.run();
            // A still second costs 0.00833 hunger and 0.005 happiness; energy loses 0.00333 but
            // gains 0.002 back for resting, so 50 becomes 49.99867.
            assertEquals(50 - 0.00833, slot.getHunger(), 1e-9);
            assertEquals(50 - 0.005, slot.getHappiness(), 1e-9);
            assertEquals(50 - 0.00333 + 0.002, slot.getEnergy(), 1e-9); // the player rested

            player.setPos(player.getX() + 1, player.getY(), player.getZ());
            needs(slot, 0, 50, 50);
            second.run();
            // Hunger already at 0 stays at 0 rather than going negative.
            assertEquals(0, slot.getHunger());
            // At zero hunger, happiness loses 0.005 twice and then gains 0.002 for the walk: 50
            // becomes 49.992.
            assertEquals(50 - 0.005 - 0.005 + 0.002, slot.getHappiness(), 1e-9); // starving, but walking
            // A moving player gets no rest bonus, so energy only decays.
            assertEquals(50 - 0.00333, slot.getEnergy(), 1e-9);
            // The slot's stored mood string becomes HUNGRY once the needs have been ticked at zero
            // hunger.
            assertEquals("HUNGRY", slot.getMood());

            slot.setTraits(List.of());
            assertMood(slot, state, Mood.ECSTATIC, 90, 90, 90);
            assertMood(slot, state, Mood.HAPPY, 50, 75, 60);
            assertMood(slot, state, Mood.CONTENT, 50, 50, 50);
            assertMood(slot, state, Mood.TIRED, 50, 50, 20);
            assertMood(slot, state, Mood.TIRED, 90, 90, 5);
            assertMood(slot, state, Mood.SAD, 25, 50, 50);
            assertMood(slot, state, Mood.SAD, 90, 5, 90);
            assertMood(slot, state, Mood.ANXIOUS, 20, 20, 90);
            // With these traits the same needs give other moods: 70 across already counts as
            // ECSTATIC, very low energy gives DROWSY instead of TIRED, low happiness gives LONELY
            // instead of SAD, and 25 hunger gives BORED instead of SAD.
            slot.setTraits(List.of(PetTrait.CHEERFUL, PetTrait.LAZY, PetTrait.CLINGY, PetTrait.GRUMPY));
            assertMood(slot, state, Mood.ECSTATIC, 70, 70, 70);
            assertMood(slot, state, Mood.DROWSY, 90, 90, 5);
            assertMood(slot, state, Mood.LONELY, 90, 5, 90);
            assertMood(slot, state, Mood.BORED, 25, 50, 50);
        } finally {
            player.setPos(player.getX() - 1, player.getY(), player.getZ());
            slot.setTraits(traits);
            needs(slot, 100, 100, 100);
        }
    }

    private static void needs(KennelSlot slot, double hunger, double happiness, double energy) {
        slot.setHunger(hunger);
        slot.setHappiness(happiness);
        slot.setEnergy(energy);
    }

    /**
     * The message lists the needs as hunger/happiness/energy, so a failure shows which row broke.
     */
    private static void assertMood(KennelSlot slot, PetStateManager state, Mood mood, double hunger, double happiness, double energy) {
        needs(slot, hunger, happiness, energy);
        assertEquals(mood, state.getMood(), hunger + "/" + happiness + "/" + energy);
    }
}
