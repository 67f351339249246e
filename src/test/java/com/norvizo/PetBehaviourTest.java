/*
 * Moves the active pet through ticks of the test world and checks its movement and per-tick
 * effects. The first test builds a two-block stone step, puts the owner on top and records the
 * pet's highest point. The second checks following, ground contact, the name tag switch, the heart
 * trail under the trails and hidden switches, and idle chatter at a raised frequency. Each changed
 * setting is set back in a finally block, because the mod instance and world are shared with the
 * other tests.
 */
package com.norvizo;

import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.garden.KeepsakeHunt;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.interaction.PetResponses;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** What the pet does each tick: follow, fall onto the ground, name tag, trail, idle chatter. */
class PetBehaviourTest {

    @Test
    void aGroundPetJumpingUpTowardItsOwnerRisesMoreThanOneBlock() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        // The pet settles for 100 ticks at x -6.5; then stone fills y 64 and 65 at x 6, so the
        // owner stands on its top face at y 66, out of reach of a plain step.
        TestGame.run("world pos -6.5 64 0.5", "tick 100", "world block 6 64 0 minecraft:stone",
                "world block 6 65 0 minecraft:stone", "world pos 6.5 66 0.5");
        double top = pet.getY();
        try {
            for (int i = 0; i < 40; i++) {
                TestGame.host().tick(1);
                // The maximum over 40 single ticks catches the top of a jump even if the pet has
                // dropped back by the end.
                top = Math.max(top, pet.getY());
            }
        } finally {
            TestGame.run("world block 6 64 0 minecraft:air", "world block 6 65 0 minecraft:air", "world pos 0.5 64 0.5", "tick 60");
        }
        // From the floor at 64, a height above 65.2 means the pet cleared more than one block.
        assertTrue(top > 65.2, "rose to " + top);
    }

    @Test
    void eachTickThePetFollowsStandsOnTheGroundWearsItsNameLeavesItsTrailAndChatters() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        NorvizoConfig config = mod.getConfig();
        Minecraft mc = Minecraft.getInstance();
        // No automatic sniff gets in the way of the chatter.
        KeepsakeHunt.record(mod.getConfig().getKennelManager().getActiveSlotIndex()).lastAutoSniffAt = System.currentTimeMillis();

        // After 80 ticks the pet must be within 6.5 blocks horizontally of the owner's new spot at
        // 7.5, 0.5.
        TestGame.run("world pos 0.5 64 0.5", "tick 20", "world pos 7.5 64 0.5", "tick 80");
        double dx = pet.getX() - 7.5, dz = pet.getZ() - 0.5;
        assertTrue(Math.sqrt(dx * dx + dz * dz) < 6.5, "pet at " + pet.position());
        // The grass floor at y 63 holds it up.
        assertTrue(pet.getY() >= 64 && pet.getY() < 68, "pet at " + pet.position());

        assertTrue(pet.isCustomNameVisible());
        assertTrue(pet.getCustomName().getString().startsWith(mod.getStateManager().getPetName()));
        config.setNameTagEnabled(false);
        TestGame.run("tick 1");
        assertFalse(pet.isCustomNameVisible());
        config.setNameTagEnabled(true);

        EquippedCosmetics equipped = mod.getStateManager().getEquippedCosmetics();
        equipped.equip(CosmeticRegistry.getById("heart_trail"));
        try {
            // Draining first drops particles from earlier ticks, so only the next six ticks are
            // checked.
            standin.Recorder.drain();
            TestGame.run("tick 6");
            assertTrue(standin.Recorder.drain().stream().anyMatch(e -> e.startsWith("particle: minecraft:heart")));
            config.setTrailsEnabled(false);
            TestGame.run("tick 6");
            assertFalse(standin.Recorder.drain().stream().anyMatch(e -> e.startsWith("particle: minecraft:heart")));
            config.setTrailsEnabled(true);
            config.setPetHidden(true);
            TestGame.run("tick 6");
            assertFalse(standin.Recorder.drain().stream().anyMatch(e -> e.startsWith("particle: minecraft:heart")), "hidden pet");
        } finally {
            config.setPetHidden(false);
            config.setTrailsEnabled(true);
            equipped.unequip(CosmeticType.TRAIL);
        }

        Set<String> idle = new HashSet<>();
        // Sampling 200 lines for the current mood gives the set that a chatter bubble must come
        // from.
        for (int i = 0; i < 200; i++) idle.add(PetResponses.getIdleChatter(mod.getStateManager().getMood()));
        config.setChatterFrequency(10f); // one line every 300 ticks
        try {
            // Clearing the bubble keeps a line already on screen from passing the check before the
            // chatter timer fires.
            PetInteractionHandler.showBubble(null);
            // At one line per 300 ticks, 320 ticks leaves a margin of 20; the loop stops at the
            // first idle line it sees.
            for (int i = 0; i < 320 && !idle.contains(PetInteractionHandler.getCurrentBubble()); i++) TestGame.host().tick(1);
            assertTrue(idle.contains(PetInteractionHandler.getCurrentBubble()), PetInteractionHandler.getCurrentBubble());
        } finally {
            config.setChatterFrequency(0.4f);
        }
    }
}
