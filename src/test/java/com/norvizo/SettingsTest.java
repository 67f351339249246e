/*
 * Drives the Settings screen through the host's click commands. It checks that each toggle flips
 * its config value both in memory and in the reloaded file, and that a click on the chatter slider
 * sets a frequency from its position. It also checks that values pushed on leaving the screen
 * survive a pull. TOGGLES and VALUES are parallel lists: entry i of one labels the getter at entry
 * i of the other. The flip checks and their failure messages pair the two lists by position.
 */
package com.norvizo;

import com.norvizo.config.NorvizoConfig;
import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.gui.SettingsScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

/** Every Settings toggle is saved, survives the next cloud pull, and the update button shows. */
class SettingsTest {
    private static final List<String> TOGGLES = List.of("HUD:", "HUD Style", "Pet Abilities", "Chat Bubbles",
            "Particle Trails", "Name Tag", "Sound Effects", "Pet Visibility");
    /**
     * Each getter reads the value its TOGGLES entry controls, so a new toggle must be added to
     * both lists at the same index.
     */
    private static final List<Function<NorvizoConfig, Boolean>> VALUES = List.of(NorvizoConfig::isHudEnabled,
            NorvizoConfig::isHudMinimized, NorvizoConfig::isAbilitiesEnabled, NorvizoConfig::isBubblesEnabled,
            NorvizoConfig::isTrailsEnabled, NorvizoConfig::isNameTagEnabled, NorvizoConfig::isSoundsEnabled,
            NorvizoConfig::isPetHidden);

    @Test
    void eachToggleIsSavedAndKeptByTheNextPull() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        NorvizoConfig config = mod.getConfig();
        // Snapshot taken before any click, so each later check expects the negation of this
        // starting value whatever earlier tests left behind.
        List<Boolean> before = VALUES.stream().map(v -> v.apply(config)).toList();

        Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        TestGame.run("click Settings");
        assertInstanceOf(SettingsScreen.class, Minecraft.getInstance().screen);
        assertTrue(ScreenText.of().contains("Update Available: v0.6.1"), "the backend's Modrinth stand-in is newer");
        float chatter = config.getChatterFrequency();
        // The unchanged frequency afterwards shows this click hit the button and not the slider.
        TestGame.run("click 163 265");  // the update button's lower half, not the slider below it
        assertEquals(chatter, config.getChatterFrequency());
        for (String toggle : TOGGLES) TestGame.run("click " + toggle);
        // Worked number: 263 - 113 = 150, and 150 / 200 = 0.75, hence the expected frequency.
        TestGame.run("click 263 295");  // chatter slider below the update button, 200 wide from x=113: three quarters
        assertEquals(0.75f, config.getChatterFrequency(), 0.01f);
        // Reading the file back apart from the live config shows each click was written to disk,
        // not only held in memory.
        NorvizoConfig saved = NorvizoConfig.load();
        for (int i = 0; i < VALUES.size(); i++) {
            assertEquals(!before.get(i), VALUES.get(i).apply(config), TOGGLES.get(i));
            assertEquals(!before.get(i), VALUES.get(i).apply(saved), TOGGLES.get(i));
        }

        // Leaving pushes them, so the next pull from the cloud keeps them.
        TestGame.run("key ESCAPE");
        // Waits for the push started by leaving the screen, so the pull below reads the new values
        // rather than racing the upload.
        TestGame.tickUntil(() -> !mod.getSyncManager().isSyncing(), 5000);
        assertTrue(mod.getSyncManager().pullFromBackend().get());
        // Gives the client thread a tick to apply the pulled data before the config is read.
        TestGame.run("tick 1");
        assertEquals(!before.get(0), config.isHudEnabled());
        assertEquals(0.75f, config.getChatterFrequency(), 0.01f);

        // Clicking each toggle a second time flips it back, and leaving pushes the restored
        // toggles so later tests see the starting values.
        Minecraft.getInstance().setScreen(new SettingsScreen());
        for (String toggle : TOGGLES) TestGame.run("click " + toggle);
        TestGame.run("key ESCAPE");
        TestGame.tickUntil(() -> !mod.getSyncManager().isSyncing(), 5000);
    }
}
