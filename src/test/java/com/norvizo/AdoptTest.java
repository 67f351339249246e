/*
 * Drives the Adopt screen end to end. It first empties every kennel slot but the active one, then
 * adopts a wolf with its name field emptied and checks the kennel slot and the config reloaded
 * from disk. It then fills the kennel with pigs and checks that a named fox is refused: the Kennel
 * screen opens with its warning and the occupied count stays the same.
 */
package com.norvizo;

import com.norvizo.gui.AdoptScreen;
import com.norvizo.gui.KennelScreen;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Adopt screen adopts into the kennel; an empty name becomes the type's; a full kennel refuses. */
class AdoptTest {

    @Test
    void emptyNameBecomesTheTypesNameAndAFullKennelOpensTheKennel() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        KennelManager kennel = mod.getConfig().getKennelManager();
        int active = kennel.getActiveSlotIndex();
        // Only unlocked slots are released, and the active one is kept, so the adoption that
        // follows has room.
        for (int i = 0; i < kennel.getUnlockedSlots(); i++) if (i != active) kennel.releasePet(i);
        mod.getConfig().saveKennel(kennel);

        Minecraft.getInstance().setScreen(new AdoptScreen(PetType.WOLF, List.of(PetTrait.BRAVE), false));
        // One backspace for each letter of "Wolf" clears the name field, so Enter adopts with an
        // empty name.
        for (int i = 0; i < "Wolf".length(); i++) TestGame.run("key BACKSPACE");
        TestGame.run("key ENTER");
        assertInstanceOf(KennelScreen.class, Minecraft.getInstance().screen);
        KennelSlot wolf = mod.getConfig().getKennelManager().getActiveSlot();
        assertEquals(PetType.WOLF, wolf.getPetType());
        assertEquals("Wolf", wolf.getPetName());
        assertEquals(List.of(PetTrait.BRAVE), wolf.getTraits());
        // NorvizoConfig.load reads the config again, so this checks that the choice was saved, not
        // only held in memory.
        assertEquals(PetType.WOLF, com.norvizo.config.NorvizoConfig.load().getSelectedPetType());

        // Fill the kennel, then a named adoption is refused and the kennel opens with its warning.
        kennel = mod.getConfig().getKennelManager();
        while (kennel.hasEmptySlot()) kennel.adoptPet(PetType.PIG, "Filler", List.of(), false);
        // Points the active slot at the wolf again after the fillers, so the later checks see the
        // wolf as the active pet.
        kennel.setActiveSlot(kennel.getSlots().indexOf(wolf));
        mod.getConfig().saveKennel(kennel);
        int occupied = kennel.getOccupiedCount();
        Minecraft.getInstance().setScreen(new AdoptScreen(PetType.FOX, List.of(), false));
        TestGame.run("type Rusty", "click Adopt!");
        assertInstanceOf(KennelScreen.class, Minecraft.getInstance().screen);
        assertTrue(ScreenText.of().contains("All slots full!"));
        // An unchanged occupied count shows that the fox was not added anywhere.
        assertEquals(occupied, mod.getConfig().getKennelManager().getOccupiedCount());
        TestGame.run("key ESCAPE");
    }
}
