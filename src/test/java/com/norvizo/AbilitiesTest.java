package com.norvizo;

import com.norvizo.abilities.AbilityManager;
import com.norvizo.gui.AbilitiesScreen;
import com.norvizo.kennel.KennelSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J8: the Abilities screen unlocks by level and toggles; active abilities act on the ticks. */
class AbilitiesTest {

    @Test
    void screenUnlocksByLevelTogglesAndActiveAbilitiesAct() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        KennelSlot slot = ActivePet.slot();
        slot.setLevel(4);
        slot.setUnlockedAbilities(new ArrayList<>());
        slot.setActiveAbilities(new ArrayList<>());

        TestGame.run("key O", "tick 1", "click Abilities");
        assertInstanceOf(AbilitiesScreen.class, Minecraft.getInstance().screen);
        // Rows from y=50, 46 apart: Head Mount (Lv.3), Night Vision (Lv.4), Ore Radar (Lv.5).
        TestGame.run("click 200 160");
        assertFalse(slot.hasAbility("ore_radar"), "level 4 cannot unlock Ore Radar");
        TestGame.run("click 200 70", "click 200 116", "click 200 116");
        assertEquals(List.of("head_mount", "night_vision"), slot.getUnlockedAbilities());
        assertEquals(List.of("head_mount"), slot.getActiveAbilities());

        TestGame.run("key ESCAPE", "world block 3 60 2 minecraft:diamond_ore", "tick 1");
        var player = Minecraft.getInstance().player;
        assertEquals(player.getY() + player.getBbHeight() - 0.05, pet.getY(), 1e-6);
        assertEquals(player.getX(), pet.getX(), 1e-6);

        // Reaching level 5 unlocks and turns on Ore Radar by itself; its particles mark the ore.
        slot.addXp(slot.getXpForNextLevel());
        assertEquals(5, slot.getLevel());
        assertTrue(slot.isAbilityActive("ore_radar"));
        standin.Recorder.drain();
        TestGame.run("tick 40");
        assertTrue(standin.Recorder.drain().stream().anyMatch(e -> e.contains("glow at 3.50 60.50 2.50")));

        // Combat Buddy (level 10) goes for a hostile mob beside the pet and hurts it.
        slot.setLevel(10);
        AbilityManager.checkLevelUnlocks(slot);
        slot.toggleAbility("head_mount");
        TestGame.run(String.format(java.util.Locale.ROOT, "world mob minecraft:zombie %.2f %.2f %.2f",
                player.getX() + 1, player.getY(), player.getZ()), "tick 80");
        Monster zombie = Minecraft.getInstance().level.getEntitiesOfClass(Monster.class, pet.getBoundingBox().inflate(8)).get(0);
        System.out.println("PET " + pet.position() + " Z " + zombie.position() + " H " + zombie.getHealth()+ " " + slot.getActiveAbilities());
        assertTrue(zombie.getHealth() < 20f);
    }
}
