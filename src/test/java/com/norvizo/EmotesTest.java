package com.norvizo;

import com.norvizo.emotes.EmotePlayer;
import com.norvizo.emotes.EmoteRegistry;
import com.norvizo.gui.EmoteWheelScreen;
import com.norvizo.gui.EmotesScreen;
import com.norvizo.kennel.KennelSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Emotes screen, the wheel (Y), mood emotes and emote particles. */
class EmotesTest {

    @Test
    void screenPlaysAndEditsTheWheelWhichPlaysTheHoveredEmote() throws Exception {
        ActivePet.ensure();
        KennelSlot slot = ActivePet.slot();
        slot.setEmoteShortcuts(null);
        EmotePlayer.stop();

        // Emote rows from y=50, 34 apart; the Play button at the foot of the preview panel.
        TestGame.run("key O", "tick 1", "click Emotes");
        assertInstanceOf(EmotesScreen.class, Minecraft.getInstance().screen);
        TestGame.run("click 150 60", "click 330 215");
        assertNull(Minecraft.getInstance().screen);
        assertEquals("wave", EmotePlayer.getCurrentEmote().id());

        // Sit is on the default wheel of free emotes: the link below Play takes it off, then on again.
        TestGame.run("key O", "tick 1", "click Emotes", "click Actions", "click 150 60", "click 330 232");
        assertEquals(List.of("wave", "nod", "spin", "happy_jump", "confused", "beg"), slot.getEmoteShortcuts());
        // Synced, so the next pull does not bring the old wheel back.
        assertTrue(TestGame.tickUntil(() -> ActivePet.remoteSync()
                .contains("\"emoteShortcuts\":[\"wave\",\"nod\",\"spin\",\"happy_jump\",\"confused\",\"beg\"]"), 5000));
        TestGame.run("click 330 232", "key ESCAPE");
        assertEquals("sit", slot.getEmoteShortcuts().get(6));

        // Y: seven tiles clockwise from the top; tile 3 (Happy Jump) is centred at (247, 192).
        TestGame.run("key Y", "tick 1");
        assertInstanceOf(EmoteWheelScreen.class, Minecraft.getInstance().screen);
        standin.Recorder.drain();
        TestGame.run("mouse 247 192", "click 247 192", "tick 1");
        assertNull(Minecraft.getInstance().screen);
        assertEquals("happy_jump", EmotePlayer.getCurrentEmote().id());
        assertTrue(standin.Recorder.drain().stream().anyMatch(e -> e.startsWith("particle: minecraft:happy_villager")));
    }

    @Test
    void moodEmotesStartWhenNothingPlays() throws Exception {
        ActivePet.ensure();
        EmotePlayer.stop();
        // One chance in three or so every 400 ticks.
        for (int i = 0; i < 12000 && !EmotePlayer.isPlaying(); i++) TestGame.host().tick(1);
        assertTrue(EmotePlayer.isPlaying());
        EmotePlayer.stop();
    }

    /** The hovered tile is the one under the mouse, not the one before it. */
    @Test
    void wheelPlaysTheTileUnderTheMouse() throws Exception {
        ActivePet.ensure();
        ActivePet.slot().setEmoteShortcuts(new ArrayList<>(List.of("wave", "nod", "spin", "happy_jump", "confused", "sit", "beg")));
        TestGame.run("key Y", "tick 1");
        // Tile 1 (Nod) is centred at 1/7 of a turn from the top: (275, 71) on the 427x240 screen.
        double a = 2 * Math.PI / 7 - Math.PI / 2;
        int x = 213 + (int) (Math.cos(a) * 80), y = 120 + (int) (Math.sin(a) * 80);
        TestGame.run("mouse " + (x - 2) + " " + y, "click " + (x - 2) + " " + y);
        assertEquals("nod", EmotePlayer.getCurrentEmote().id());
        EmotePlayer.stop();
    }

    @Test
    void oneShotEmotesEndAndLoopingOnesRestart() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        EmotePlayer.play(EmoteRegistry.getById("nod"));
        for (int i = 0; i < 19; i++) EmotePlayer.tick(pet);
        assertTrue(EmotePlayer.isPlaying());
        EmotePlayer.tick(pet);
        assertFalse(EmotePlayer.isPlaying());

        EmotePlayer.play(EmoteRegistry.getById("spin"));
        float yaw = pet.getYRot();
        for (int i = 0; i < 41; i++) EmotePlayer.tick(pet);
        assertEquals("spin", EmotePlayer.getCurrentEmote().id());
        assertEquals(yaw + 41 * 15f, pet.getYRot(), 1e-3);
        EmotePlayer.tick(null);
        EmotePlayer.stop();
        assertFalse(EmotePlayer.isPlaying());
    }
}
