package com.norvizo;

import com.norvizo.gui.AdoptScreen;
import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.kennel.KennelManager;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The Wardrobe shows each pet type with its tier and traits; Adopt opens the Adopt screen. */
class WardrobeBrowseTest {

    @Test
    void cardsShowTypeTierAndTraitsAndAdoptOpensAdopt() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        KennelManager kennel = mod.getConfig().getKennelManager();
        int active = kennel.getActiveSlotIndex();
        for (int i = 0; i < kennel.getSlots().size(); i++) if (i != active) kennel.releasePet(i);
        mod.getConfig().saveKennel(kennel);
        PetType pick = mod.getConfig().getSelectedPetType() == PetType.FOX ? PetType.CAT : PetType.FOX;

        Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        TestGame.run("click " + pick.getDisplayName());
        String text = ScreenText.of();
        assertTrue(text.contains(pick.getDescription().substring(0, 15)), text);
        for (PetTrait trait : mod.getConfig().getPetTraits()) assertTrue(text.contains(trait.getDisplayName()));

        // Cards are 106 apart in one column; 111 wheel steps of 20 bring Panda (the 22nd) to the top.
        TestGame.run("mouse 150 100", "scroll -111", "click Panda");
        text = ScreenText.of();
        assertTrue(text.contains("Premium Required"), text);
        assertTrue(text.contains("Get (200 treats)"), text);
        // 43 steps more bring Clockwork Sentinel (the 30th, Individual tier): card and button ask the same price.
        TestGame.run("scroll -43", "click Clockwork Sentinel");
        text = ScreenText.of();
        assertTrue(text.contains("Get (300 treats)") && text.contains("\uD83E\uDDB4 300"), text);

        TestGame.run("scroll 154", "click " + pick.getDisplayName(), "click Adopt " + pick.getDisplayName());
        assertInstanceOf(AdoptScreen.class, Minecraft.getInstance().screen);
        assertTrue(ScreenText.of().contains("Adopt a " + pick.getDisplayName() + "!"));
        TestGame.run("click Cancel");
    }
}
