/*
 * Sets the active slot's cooldown timestamps and stats to known values, then opens the screen with
 * O. It clicks the buttons in order, checking stat changes, a level-up, the cooldown refusal, the
 * saved timestamp and the Fetch game.
 */
package com.norvizo;

import com.norvizo.gui.FetchGameScreen;
import com.norvizo.gui.TamagotchiScreen;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.kennel.KennelSlot;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** O opens the Tamagotchi screen; Pet/Play/Rest act once per cooldown, add XP and level up. */
class TamagotchiTest {

    @Test
    void oOpensTheScreenWhoseButtonsActOncePerCooldownAndLevelUp() throws Exception {
        ActivePet.ensure();
        KennelSlot slot = ActivePet.slot();
        // Zero timestamps put every action outside its cooldown, so the first click of each one
        // acts.
        slot.setLastPlayAt(0);
        slot.setLastRestAt(0);
        slot.setLastPetAt(0);
        slot.setLevel(2);
        // One XP short of the next level, so Play's gain crosses into level 3.
        slot.setXp(slot.getXpForNextLevel() - 1);
        slot.setHappiness(50);
        slot.setEnergy(50);

        TestGame.run("key O", "tick 1");
        assertInstanceOf(TamagotchiScreen.class, Minecraft.getInstance().screen);
        String text = ScreenText.of();
        for (String s : new String[] {"Lv. 2", "Hunger", "Happiness", "Energy", "XP", "❤ Feed", "★ Play", "☺ Rest", "✋ Pet"}) {
            assertTrue(text.contains(s), s + " in\n" + text);
        }

        // Play: +15 happiness, -5 energy, +5 XP -> level 3, which unlocks Head Mount.
        TestGame.run("click ★ Play");
        assertEquals(3, slot.getLevel());
        assertTrue(slot.hasAbility("head_mount"));
        assertEquals(65, slot.getHappiness(), 0.1);
        assertEquals(45, slot.getEnergy(), 0.1);
        TestGame.run("click ☺ Rest");
        // Worked number: Play left energy at 45, and Rest raises it to 70, a gain of 25.
        assertEquals(70, slot.getEnergy(), 0.1);
        TestGame.run("click ✋ Pet");
        // Happiness was 65 after Play, and only a lower bound is checked here.
        assertTrue(slot.getHappiness() > 74);

        // A second Play within the cooldown only says so.
        int xp = slot.getXp();
        TestGame.run("click ★ Play");
        assertEquals(xp, slot.getXp());
        assertTrue(PetInteractionHandler.getCurrentBubble().startsWith("*pants* Need a break..."));
        // Loading from disk shows the Play timestamp was saved, not only set on the slot in
        // memory.
        assertTrue(com.norvizo.config.NorvizoConfig.load().getKennelManager().getActiveSlot().getLastPlayAt() > 0);

        TestGame.run("click Fetch!");
        assertInstanceOf(FetchGameScreen.class, Minecraft.getInstance().screen);
        TestGame.run("key ESCAPE");
    }
}
