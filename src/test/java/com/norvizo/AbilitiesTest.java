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
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** The Abilities screen unlocks by level and toggles; active abilities act on the ticks. */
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

        var player = Minecraft.getInstance().player;
        int ox = player.blockPosition().getX() + 3, oy = player.blockPosition().getY() - 4, oz = player.blockPosition().getZ() + 2;
        try {
            TestGame.run("key ESCAPE", "world block " + ox + " " + oy + " " + oz + " minecraft:diamond_ore", "tick 1");
            assertEquals(player.getY() + player.getBbHeight() - 0.05, pet.getY(), 1e-6);
            assertEquals(player.getX(), pet.getX(), 1e-6);

            // At level 5 the screen unlocks Ore Radar (on at once); its particles mark the ore.
            slot.setLevel(5);
            TestGame.run("key O", "tick 1", "click Abilities", "click 200 160", "key ESCAPE");
            assertTrue(slot.isAbilityActive("ore_radar"));
            standin.Recorder.drain();
            TestGame.run("tick 40");
            String glow = String.format(Locale.ROOT, "glow at %.2f %.2f %.2f", ox + 0.5, oy + 0.5, oz + 0.5);
            assertTrue(standin.Recorder.drain().stream().anyMatch(e -> e.contains(glow)));

            // Combat Buddy (level 10) goes for a hostile mob beside the pet and hurts it.
            slot.setLevel(10);
            AbilityManager.checkLevelUnlocks(slot);
            slot.toggleAbility("head_mount");
            TestGame.run(String.format(Locale.ROOT, "world mob minecraft:zombie %.2f %.2f %.2f",
                    player.getX() + 1, player.getY(), player.getZ()), "tick 80");
            Monster zombie = Minecraft.getInstance().level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(1.5)).get(0);
            assertTrue(zombie.getHealth() < 20f);
            zombie.discard();
        } finally {
            slot.setActiveAbilities(new ArrayList<>());
            TestGame.run("world block " + ox + " " + oy + " " + oz + " minecraft:air");
        }
    }

    @Test
    void lockedAbilitiesDoNotToggleAndTheSettingStopsThemAll() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        KennelSlot slot = ActivePet.slot();
        slot.setLevel(3);
        slot.setUnlockedAbilities(new ArrayList<>());
        slot.setActiveAbilities(new ArrayList<>());
        slot.toggleAbility("head_mount");
        assertFalse(slot.isAbilityActive("head_mount"));

        // A level-up check turns on only what is newly unlocked: one turned off stays off.
        AbilityManager.checkLevelUnlocks(slot);
        slot.toggleAbility("head_mount");
        slot.setLevel(4);
        AbilityManager.checkLevelUnlocks(slot);
        assertEquals(List.of("night_vision"), slot.getActiveAbilities());

        // With abilities off in the settings, Head Mount does not lift the pet.
        slot.toggleAbility("head_mount");
        Norvizo.getInstance().getConfig().setAbilitiesEnabled(false);
        try {
            TestGame.run("tick 20");
            assertTrue(pet.getY() < Minecraft.getInstance().player.getY() + 1);
        } finally {
            Norvizo.getInstance().getConfig().setAbilitiesEnabled(true);
            slot.setActiveAbilities(new ArrayList<>());
        }
    }
}
