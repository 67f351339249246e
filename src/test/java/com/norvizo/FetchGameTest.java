package com.norvizo;

import com.norvizo.config.NorvizoConfig;
import com.norvizo.gui.FetchGameScreen;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.kennel.KennelSlot;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Throw, catch before the pet, score; XP for three catches an hour, then none; saved. */
class FetchGameTest {

    @Test
    void catchesScoreAndOnlyThreeAnHourGiveXp() throws Exception {
        ActivePet.ensure();
        KennelSlot slot = ActivePet.slot();
        slot.setLevel(1);
        slot.setXp(0);
        Minecraft.getInstance().setScreen(new FetchGameScreen());

        // A miss: the pet fetches the ball and brings it back, no score.
        TestGame.run("click 200 100", "tick 50", "click 100 100", "tick 160");
        assertTrue(ScreenText.of().contains("Score: 0"));
        assertTrue(ScreenText.of().contains("Click anywhere to throw"));

        // Thrown at (200, 100) on the 427x240 screen, the ball comes to rest at (276, 170) in 49 ticks.
        for (int i = 1; i <= 4; i++) {
            TestGame.run("click 200 100", "tick 50", "click 276 170");
            assertTrue(ScreenText.of().contains("Score: " + i));
            assertEquals(Math.min(i, 3) * 10, slot.getXp());
            TestGame.run("click 10 100");
        }
        assertEquals("*catches ball* Fun! (XP maxed this hour)", PetInteractionHandler.getCurrentBubble());
        assertTrue(ScreenText.of().contains("Throws: 5/10"));
        assertEquals(30, NorvizoConfig.load().getKennelManager().getActiveSlot().getXp());
        TestGame.run("key ESCAPE");
    }
}
