/*
 * Starts the game with the mod's mixin config applied, drives it with text commands, and checks
 * each result by reflection, because classes from that loader are distinct from the test's own
 * copies. One test goes from the pause screen, through the Pet Wardrobe button the mixin adds, to
 * a death screen whose constructor hook adds exactly one journal event.
 */
package com.norvizo;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The mod's mixins applied by the real Mixin library to the stand-in game. Everything runs in
 * the host's transforming class loader, so it is reached by reflection.
 */
class MixinTest {

    @Test
    void pauseScreenGetsThePetButtonsAndOpensTheWardrobe() throws Exception {
        // The loader is built from the mod's mixin config, so each class loaded through it is
        // transformed; casting to the test's own types would throw, since those come from another
        // loader.
        ClassLoader loader = standin.mixin.MixinLaunch.classLoader("norvizo.mixins.json");
        Class<?> hostClass = loader.loadClass("standin.host.Host");
        Object host = hostClass.getConstructor().newInstance();
        // A fresh temporary game directory keeps this host's config and files apart from the other
        // tests.
        hostClass.getMethod("start", Map.class).invoke(host, Map.of(
                "gameDir", Files.createTempDirectory("norvizo-mixin").toString(), "username", "Mixer"));
        var command = hostClass.getMethod("command", String.class);
        command.invoke(host, "join");
        // Escape in a world with no screen open should bring up the pause screen checked below.
        command.invoke(host, "key ESCAPE");

        Class<?> mcClass = loader.loadClass("net.minecraft.client.Minecraft");
        Object mc = mcClass.getMethod("getInstance").invoke(null);
        Field screenField = mcClass.getField("screen");
        Object pause = screenField.get(mc);
        assertEquals("net.minecraft.client.gui.screens.PauseScreen", pause.getClass().getName());
        List<?> children = (List<?>) pause.getClass().getMethod("children").invoke(pause);
        // Joining all labels with a bar gives one string to search and to print when an assertion
        // fails.
        String labels = children.stream().map(MixinTest::label).reduce("", (a, b) -> a + "|" + b);
        assertTrue(labels.contains("Pet Wardrobe"), labels);
        assertTrue(labels.contains("My Pets"), labels);
        assertTrue(labels.contains("Camera"), labels);

        command.invoke(host, "click Pet Wardrobe");
        assertEquals("com.norvizo.gui.PetWardrobeScreen", screenField.get(mc).getClass().getName());

        // A death opens the death screen, whose constructor hook queues a journal event.
        Class<?> journal = loader.loadClass("com.norvizo.journal.GameJournalReporter");
        Object reporter = journal.getMethod("get").invoke(null);
        // Counting pending events before the death makes the check exact: one new event, not just
        // some.
        int before = (int) journal.getMethod("pending").invoke(reporter);
        command.invoke(host, "world health 0");
        assertEquals("net.minecraft.client.gui.screens.DeathScreen", screenField.get(mc).getClass().getName());
        assertEquals(before + 1, (int) journal.getMethod("pending").invoke(reporter));
    }

    /**
     * Reads a child's label by reflection; a child without getMessage or getString gives an empty
     * label instead of failing the whole join.
     */
    private static String label(Object widget) {
        try {
            Object message = widget.getClass().getMethod("getMessage").invoke(widget);
            return (String) message.getClass().getMethod("getString").invoke(message);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
