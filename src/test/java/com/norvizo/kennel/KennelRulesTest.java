/*
 * Checks the kennel's slot and manager rules directly: cooldowns measured from each action's last
 * time, XP that rolls over through several levels and unlocks abilities, and how adopting,
 * selecting, releasing and unlocking change the slots.
 */
package com.norvizo.kennel;

import com.norvizo.registry.PetType;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Kennel rules under the care screens: cooldowns, XP and level-ups, adopt/select/release. */
class KennelRulesTest {

    @Test
    void cooldownsRunFromTheLastActionForTheirOwnLength() {
        KennelSlot slot = new KennelSlot(PetType.CAT, "Mochi", List.of(), false);
        long now = System.currentTimeMillis();
        slot.setLastPlayAt(now - 9 * 60_000);   // play: 10 min
        slot.setLastRestAt(now - 31 * 60_000);  // rest: 30 min
        slot.setLastPetAt(now - 60_000);        // pet: 5 min
        assertTrue(slot.isOnCooldown("play"));
        // 9 of play's 10 minutes are gone, leaving 60 seconds; the delta of 1 allows for time
        // passing during the test.
        assertEquals(60, slot.getCooldownRemaining("play"), 1);
        assertFalse(slot.isOnCooldown("rest"));
        assertEquals(240, slot.getCooldownRemaining("pet"), 1);
        // The chat action, with no last time set, is not on cooldown.
        assertFalse(slot.isOnCooldown("chat"));
    }

    @Test
    void xpCarriesOverSeveralLevelsAndUnlocksTheirAbilities() {
        KennelSlot slot = new KennelSlot(PetType.FOX, "Rusty", List.of(), false);
        slot.addXp(99);
        assertEquals(1, slot.getLevel());
        // Levels 1, 2 and 3 need 100, 200 and 350 XP. The 99 already held plus this 553 gives 652,
        // which is three level-ups with 2 left.
        slot.addXp(100 + 200 + 350 + 2 - 99);  // levels 1 -> 4, 2 over
        assertEquals(4, slot.getLevel());
        assertEquals(2, slot.getXp());
        assertEquals(List.of("head_mount", "night_vision"), slot.getActiveAbilities());
        slot.setLevel(12);
        assertEquals(4000 + 2 * 1500, slot.getXpForNextLevel());
    }

    @Test
    void adoptFillsTheFirstFreeSlotAndAFullKennelRefuses() {
        KennelManager kennel = new KennelManager(new ArrayList<>(), 1);
        assertEquals(0, kennel.adoptPet(PetType.CAT, "Mochi", List.of(), false));
        assertEquals(1, kennel.adoptPet(PetType.FOX, "Rusty", List.of(), true));
        assertEquals(1, kennel.getActiveSlotIndex(), "two free slots; the newest pet is active");
        // Both slots are taken, so adopting fails with -1.
        assertEquals(-1, kennel.adoptPet(PetType.WOLF, "Rex", List.of(), false));
        kennel.setActiveSlot(0);
        kennel.releasePet(0);
        assertNull(kennel.getActiveSlot(), "releasing the active pet leaves none active");
        kennel.setActiveSlot(0);
        assertNull(kennel.getActiveSlot(), "an empty slot cannot be active");
        // The released slot 0 is the first free one again.
        assertEquals(0, kennel.adoptPet(PetType.WOLF, "Rex", List.of(), false));
        // Eight unlocks take the kennel from two slots to ten.
        for (int i = 2; i < 10; i++) assertTrue(kennel.unlockSlot());
        assertFalse(kennel.unlockSlot(), "ten slots at most");
    }
}
