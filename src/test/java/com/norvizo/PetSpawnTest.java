/*
 * Follows the pet entity through leaving and joining the world, hiding with J and dismissing with
 * the semicolon key, then through respawning after the entity is discarded or left 200 blocks
 * behind. Each step checks both the spawn handler's entity and the config flags that the keys set.
 */
package com.norvizo;

import com.norvizo.config.NorvizoConfig;
import com.norvizo.spawn.PetSpawnHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The pet's life in the world, from joining to leaving, with J and ; in between. */
class PetSpawnTest {

    @Test
    void joiningSpawnsThePetBesideThePlayerLeavingDespawnsItJHidesItAndSemicolonDismissesIt() throws Exception {
        LivingEntity first = ActivePet.ensure();
        PetSpawnHandler spawn = Norvizo.getInstance().getSpawnHandler();
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        // The hidden flag is cleared first so the first J press hides the pet rather than showing
        // it.
        if (config.isPetHidden()) config.setPetHidden(false);

        TestGame.run("leave");
        assertTrue(first.isRemoved());
        assertNull(spawn.getPetEntity());
        TestGame.run("join");
        assertTrue(TestGame.tickUntil(() -> spawn.getPetEntity() != null, 10000));
        LivingEntity pet = spawn.getPetEntity();
        assertTrue(Minecraft.getInstance().level.getEntities().contains(pet));
        assertTrue(pet.distanceTo(Minecraft.getInstance().player) < 3);

        TestGame.run("key J", "tick 1");
        assertTrue(pet.isInvisible());
        assertTrue(config.isPetHidden());
        TestGame.run("key J", "tick 1");
        assertFalse(pet.isInvisible());

        TestGame.run("key ;", "tick 1");
        assertTrue(pet.isRemoved());
        assertTrue(config.isPetDismissed());
        // Twenty ticks with no entity show that a dismissed pet is not respawned.
        TestGame.run("tick 20");
        assertNull(spawn.getPetEntity());
        // A second press brings the pet back within six ticks and clears the flag.
        TestGame.run("key ;", "tick 6");
        assertNotNull(spawn.getPetEntity());
        assertFalse(config.isPetDismissed());

        // A pet dismissed when the player left comes back with the next join.
        TestGame.run("key ;", "tick 1", "leave", "join");
        assertFalse(config.isPetDismissed());
        assertTrue(TestGame.tickUntil(() -> spawn.getPetEntity() != null, 10000));
    }

    @Test
    void aPetLostOrLeftFarBehindIsSpawnedAgainBesideThePlayer() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        PetSpawnHandler spawn = Norvizo.getInstance().getSpawnHandler();

        pet.discard();
        // Within twelve ticks the handler replaces the discarded entity with a new one.
        TestGame.run("tick 12");
        LivingEntity again = spawn.getPetEntity();
        assertNotNull(again);
        assertNotSame(pet, again);

        // With the Tamagotchi screen open the pet stands still, so the player walks off alone
        // (abilities off: a head-mounted pet would ride along).
        Norvizo.getInstance().getConfig().setAbilitiesEnabled(false);
        try {
            // Teleporting 200 blocks while the pet stands still removes the entity left behind.
            TestGame.run("key O", "tick 1", "world pos 200.5 64 0.5", "tick 1");
            assertTrue(again.isRemoved());
            TestGame.run("tick 11");
            LivingEntity third = spawn.getPetEntity();
            assertNotNull(third);
            // The new pet appears about one block from the player on both axes: 201.5 and 1.5,
            // each within half a block.
            assertEquals(201.5, third.getX(), 0.5);
            assertEquals(1.5, third.getZ(), 0.5);
        } finally {
            // Escape closes the pet screen, and the player is put back at the origin before
            // abilities are turned on again.
            TestGame.run("key ESCAPE", "world pos 0.5 64 0.5", "tick 2");
            Norvizo.getInstance().getConfig().setAbilitiesEnabled(true);
        }
    }
}
