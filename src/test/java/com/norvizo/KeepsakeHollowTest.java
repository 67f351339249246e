/*
 * Tests that drive the client tick loop until the keepsake hunt or Pumpkin Hollow acts, then check
 * what the pet's memory store records. The first test writes and reads through separate
 * PetMemoryStore instances, so memories must be kept in storage shared between them. The hunt test
 * resets the sniff spacing on every tick until one more keepsake appears in the slot's record. The
 * October test forces the season through a private config field and night time, waits for a
 * dropped sweet, walks onto it and checks the night chatter. It then restores the month, chatter
 * frequency, time and position in its finally block.
 */
package com.norvizo;

import com.norvizo.config.NorvizoConfig;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.garden.KeepsakeHunt;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.memory.PetMemoryStore;
import com.norvizo.season.PumpkinHollow;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The keepsake hunt and Pumpkin Hollow run each client tick; what they find is remembered. */
class KeepsakeHollowTest {

    /**
     * True when any memory of the slot has exactly this note.
     */
    private static boolean remembers(int slot, String note) {
        return Norvizo.getInstance().getMemoryStore().memories(slot).stream().anyMatch(m -> note.equals(m.note));
    }

    @Test
    void storedMemoriesAreRecalledAndKeptWhenAnotherSlotIsForgottenFirstAfterAStart() throws Exception {
        // Only starts the game host, so the config that memory storage relies on exists.
        TestGame.host();
        // Each call uses a new store, so the later reads only pass if memories are persisted, not
        // held per instance.
        new PetMemoryStore().remember("they like kites", PetMemoryStore.Kind.FAVOURITE, 90);
        new PetMemoryStore().remember("they like boats", PetMemoryStore.Kind.FAVOURITE, 91);
        assertNotNull(new PetMemoryStore().recallLine(90));
        // Forgetting slot 91 must leave slot 90's memory, checked next by its count of one.
        new PetMemoryStore().forgetAll(91);
        assertEquals(1, new PetMemoryStore().memories(90).size());
        // Clears slot 90 too, so a rerun starts from no memories.
        new PetMemoryStore().forgetAll(90);
    }

    @Test
    void thePetSniffsOnItsOwnDigsUpAKeepsakeAndRemembersIt() throws Exception {
        ActivePet.ensure();
        TestGame.run("world pos 0.5 64 0.5");
        int slot = Norvizo.getInstance().getConfig().getKennelManager().getActiveSlotIndex();
        // The record's found list grows by one per keepsake; its size before the loop is the
        // baseline.
        KeepsakeHunt.SlotRecord rec = KeepsakeHunt.record(slot);
        int found = rec.found.size();
        Set<String> bubbles = new HashSet<>();
        List<String> events = new ArrayList<>();
        // Automatic sniffs are rolled once a second, at most one each half hour: the spacing is cleared each tick.
        for (int i = 0; i < 100000 && rec.found.size() == found; i++) {
            rec.lastAutoSniffAt = 0;
            TestGame.host().tick(1);
            bubbles.add(PetInteractionHandler.getCurrentBubble());
            // Draining every 500 ticks and once after the loop keeps the digging particles in
            // events.
            if (i % 500 == 0) events.addAll(standin.Recorder.drain());
        }
        events.addAll(standin.Recorder.drain());
        // Exactly one new keepsake, since the loop stops as soon as the size changes.
        assertEquals(found + 1, rec.found.size());
        assertTrue(bubbles.contains("*stops and sniffs the ground* Hm? Something's here..."));
        assertTrue(bubbles.contains("*digs furiously* Almost... got it..."));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("particle: minecraft:block")), "dirt flies while digging");
        // The new keepsake sits at the old size's index, the first slot past the baseline.
        KeepsakeHunt.Thing thing = KeepsakeHunt.thing(rec.found.get(found));
        assertTrue(remembers(slot, "they found " + thing.withArticle() + " together while digging"));
    }

    @Test
    void anOctoberNightTellsTheStoryThenGhostsCircleSweetsDropAndThePetChattersOfIt() throws Exception {
        ActivePet.ensure();
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        // The field is private, so it is set by reflection; 10 makes the config act as October.
        Field preview = NorvizoConfig.class.getDeclaredField("seasonPreviewMonth");
        preview.setAccessible(true);
        Minecraft mc = Minecraft.getInstance();
        int slot = config.getKennelManager().getActiveSlotIndex();
        try {
            preview.setInt(config, 10);
            // 18000 is midnight in the game's day cycle, a night for the Hollow.
            TestGame.run("world pos 0.5 64 0.5", "world time 18000");
            standin.Recorder.drain();
            ItemEntity sweet = null;
            List<String> events = new ArrayList<>();
            for (int i = 0; i < 3000 && sweet == null; i++) {
                TestGame.host().tick(1);
                // Any item entity in the level is taken as the sweet; the loop ends once one
                // appears.
                for (Entity e : mc.level.getEntities()) if (e instanceof ItemEntity item) sweet = item;
            }
            events.addAll(standin.Recorder.drain());
            assertNotNull(sweet, "a sweet dropped near the pet");
            if (LocalDate.now().getMonthValue() != 10) { // else the story may have played in an earlier test
                assertTrue(events.contains("chat: Pumpkin Hollow - October's free event"), String.valueOf(events));
                assertTrue(events.contains("chat: " + Norvizo.getInstance().getStateManager().getPetName()
                        + " found a dry patch under the harvest moon, and decided this is home."));
            }
            // The story's last line promises a free Pumpkin Hat among the hats.
            CosmeticItem hat = CosmeticRegistry.getById("pumpkin_hat");
            assertTrue(hat.type() == CosmeticType.HAT && hat.priceTreats() == 0 && Norvizo.getInstance().getOwnershipCache().isOwned("pumpkin_hat"));
            assertTrue(events.stream().anyMatch(e -> e.startsWith("particle: minecraft:white_smoke")));
            assertTrue(events.stream().anyMatch(e -> e.startsWith("particle: minecraft:end_rod")));

            int sweets = PumpkinHollow.sweetsFound();
            // Placing the player at the sweet for one tick picks it up; the count and the memory
            // below confirm this.
            TestGame.run(String.format(java.util.Locale.ROOT, "world pos %.3f %.3f %.3f", sweet.getX(), sweet.getY() - 0.6, sweet.getZ()), "tick 1");
            assertTrue(sweet.isRemoved());
            assertEquals(sweets + 1, PumpkinHollow.sweetsFound());
            assertTrue(remembers(slot, "a ghost left them a wrapped sweet one October night"));

            // The idle chatter picks the Hollow's night lines.
            Set<String> night = new HashSet<>();
            // nightChatter is random, so 200 calls gather its lines; null is dropped because it is
            // returned when no line applies.
            for (int i = 0; i < 200; i++) night.add(PumpkinHollow.nightChatter());
            night.remove(null);
            assertFalse(night.isEmpty());
            config.setChatterFrequency(10f); // one line every 300 ticks
            // Ticks until the pet's bubble shows one of the gathered night lines, up to 12000
            // ticks.
            for (int i = 0; i < 12000 && !night.contains(PetInteractionHandler.getCurrentBubble()); i++) TestGame.host().tick(1);
            assertTrue(night.contains(PetInteractionHandler.getCurrentBubble()));

            // At 6000, midday, nightChatter gives nothing and no item entities remain.
            TestGame.run("world time 6000", "tick 1");
            assertNull(PumpkinHollow.nightChatter());
            assertTrue(mc.level.getEntities().stream().noneMatch(e -> e instanceof ItemEntity));
        } finally {
            // Restores normal month handling, the chatter frequency and daytime for later tests.
            preview.setInt(config, 0);
            config.setChatterFrequency(0.4f);
            TestGame.run("world time 1000", "world pos 0.5 64 0.5");
        }
    }
}
