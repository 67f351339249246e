/*
 * Tests the offset editor and CosmeticOffsets. Slider clicks and mouse scrolls change a slot's
 * offset, which is written to config and appears in the pet's remote sync body. Rotations survive
 * a save and load through config. Editing one slot of a type with no entry leaves its other slots
 * as displayed, and config entries for unregistered types are ignored. Tests that change offsets
 * keep the originals and restore and save them at the end, so the shared config is left as found.
 */
package com.norvizo;

import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.gui.CosmeticEditorScreen;
import com.norvizo.render.CosmeticOffsets;
import com.norvizo.render.CosmeticOffsets.SlotOffset;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The offset editor moves, scales and rotates a slot's offset, saved to config and synced. */
class CosmeticEditorTest {

    @Test
    void slidersAndScrollEditTheOffsetWhichIsSavedAndSynced() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        // Originals kept for the finally block, which puts them back whatever fails.
        SlotOffset hat = CosmeticOffsets.getSlotOffset(pet, CosmeticType.HAT);
        SlotOffset glasses = CosmeticOffsets.getSlotOffset(pet, CosmeticType.GLASSES);
        // The registry key string names this type both in the config's saved-offset map and in the
        // sync JSON's cosmeticOffsets object.
        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(pet.getType()).toString();
        try {
            TestGame.run("key O", "tick 1", "click Dress", "click Editor");
            assertInstanceOf(CosmeticEditorScreen.class, Minecraft.getInstance().screen);
            // Six 140px sliders from x=275, rows at y=88 + 26n: yaw at 3/4 is 90 degrees, X at 1/4 is -0.5.
            TestGame.run("click 380 225", "click 310 95", "mouse 120 120", "scroll 2");
            // Checking the clicks: 380-275=105 px is 3/4 of 140, and y=225 lies on the sixth row
            // (88+5*26=218), the yaw. 310-275=35 px is 1/4, and y=95 lies on the first row, X.
            SlotOffset edited = CosmeticOffsets.getSlotOffset(pet, CosmeticType.HAT);
            assertEquals(90f, edited.rotY(), 1e-4);
            assertEquals(-0.5f, edited.x(), 1e-4);
            // Two scroll notches over the preview add 0.1 in total, so 0.05 per notch.
            assertEquals(hat.scaleW() + 0.1f, edited.scaleW(), 1e-4);
            // Scrolling far down stops the scale at 0.
            TestGame.run("click Glasses", "mouse 120 120", "scroll -40");
            // Forty notches down would take 2.0 off the scale, but the value is clamped at 0
            // rather than going negative.
            assertEquals(0f, CosmeticOffsets.getSlotOffset(pet, CosmeticType.GLASSES).scaleW());

            // The saved array follows SlotOffset.of's order (x, y, z, scale, rotX, rotY), so index
            // 5 is the yaw set above.
            float[] saved = Norvizo.getInstance().getConfig().getCosmeticOffsets().get(typeId).get("HAT");
            assertEquals(90f, saved[5], 1e-4);
            // Polls until the synced body's entry for this type has 90 at index 5 of HAT. An empty
            // body means nothing has been synced yet, and the null checks skip parsing until then.
            assertTrue(TestGame.tickUntil(() -> {
                String body = ActivePet.remoteSync();
                var offsets = body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("cosmeticOffsets");
                var type = offsets == null ? null : offsets.getAsJsonObject(typeId);
                return type != null && type.getAsJsonArray("HAT").get(5).getAsFloat() == 90f;
            }, 5000));
        } finally {
            // Closes the screen before restoring, then saves so the config file matches the
            // restored offsets.
            Minecraft.getInstance().setScreen(null);
            CosmeticOffsets.setSlotOffset(pet, CosmeticType.HAT, hat);
            CosmeticOffsets.setSlotOffset(pet, CosmeticType.GLASSES, glasses);
            CosmeticOffsets.saveCustomOffsets();
        }
    }

    /** Rotations survive a save to config and a load from it. */
    @Test
    void rotationsSurviveSaveAndLoad() throws Exception {
        LivingEntity pet = ActivePet.ensure();
        SlotOffset cape = CosmeticOffsets.getSlotOffset(pet, CosmeticType.CAPE);
        CosmeticOffsets.setSlotOffset(pet, CosmeticType.CAPE, SlotOffset.of(0.1f, 0.2f, 0.3f, 0.7f, 30f, -45f));
        CosmeticOffsets.saveCustomOffsets();
        // Overwriting in memory before loading means the asserted values can only come from the
        // saved config.
        CosmeticOffsets.setSlotOffset(pet, CosmeticType.CAPE, cape);
        CosmeticOffsets.loadCustomOffsets();
        SlotOffset loaded = CosmeticOffsets.getSlotOffset(pet, CosmeticType.CAPE);
        assertEquals(30f, loaded.rotX());
        assertEquals(-45f, loaded.rotY());
        assertEquals(0.7f, loaded.scaleW());
        // Restores the cape and saves, so this test's values do not leak into the config other
        // tests read.
        CosmeticOffsets.setSlotOffset(pet, CosmeticType.CAPE, cape);
        CosmeticOffsets.saveCustomOffsets();
    }

    /** Offsets of a type without an entry of its own. */
    @Test
    void typesWithoutAnEntryKeepTheOffsetsTheyAreShownWith() throws Exception {
        ActivePet.ensure();
        // Editing one slot of a frog leaves the other slots at the hitbox-derived offsets it was shown with.
        LivingEntity frog = EntityType.FROG.create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
        SlotOffset glasses = CosmeticOffsets.getSlotOffset(frog, CosmeticType.GLASSES);
        CosmeticOffsets.setSlotOffset(frog, CosmeticType.HAT, SlotOffset.of(0.1f, 0.2f, 0.3f, 0.5f));
        // Setting the hat must not reset glasses to some other default; it must keep the value
        // returned before the edit.
        assertEquals(glasses, CosmeticOffsets.getSlotOffset(frog, CosmeticType.GLASSES));

        // Saved offsets of a type no longer registered leave the pig's offsets alone.
        var config = Norvizo.getInstance().getConfig();
        var saved = config.getCosmeticOffsets();
        SlotOffset pigHat = CosmeticOffsets.getOffsetsByType(EntityType.PIG).hat();
        // The config now holds only an entry for a type id that is not in the registry.
        config.setCosmeticOffsets(Map.of("removed_mod:ferret", Map.of("HAT", new float[] {1f, 1f, 1f, 1f})));
        try {
            CosmeticOffsets.loadCustomOffsets();
        } finally {
            // The real map is put back even if loading throws.
            config.setCosmeticOffsets(saved);
        }
        // The pig's hat is unchanged, so the unknown type's entry was skipped rather than applied
        // elsewhere.
        assertEquals(pigHat, CosmeticOffsets.getOffsetsByType(EntityType.PIG).hat());
    }
}
