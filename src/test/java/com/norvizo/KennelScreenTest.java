package com.norvizo;

import com.norvizo.compat.DrawContext;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.gui.KennelScreen;
import com.norvizo.gui.TitlePetRenderer;
import com.norvizo.kennel.KennelManager;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** My Pets selects the active pet (respawned) and releases one; both reach the cloud copy. */
class KennelScreenTest {

    @Test
    void selectRespawnsReleaseEmptiesAndAPullKeepsBoth() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        KennelManager kennel = mod.getConfig().getKennelManager();
        for (int i = 0; i < kennel.getSlots().size(); i++) kennel.releasePet(i);
        kennel.adoptPet(PetType.FOX, "Rusty", List.of(), false);
        kennel.adoptPet(PetType.CAT, "Mochi", List.of(), false);
        mod.getConfig().saveKennel(kennel);
        mod.getStateManager().loadFromActiveSlot();
        assertTrue(mod.getSyncManager().pushToBackend().get());

        Minecraft.getInstance().setScreen(new KennelScreen());
        assertTrue(ScreenText.of().contains("2/" + kennel.getUnlockedSlots() + " slots used"));
        // Cards 140 wide, 12 apart from x=20; Select and Release sit 25 above a card's bottom.
        int buttonY = (kennel.hasEmptySlot() ? 50 : 62) + 180 - 16;
        TestGame.run("click 40 " + buttonY);
        assertEquals(0, mod.getConfig().getKennelManager().getActiveSlotIndex());
        assertTrue(TestGame.tickUntil(() -> mod.getSpawnHandler().getPetEntity() != null
                && "Rusty".equals(mod.getSpawnHandler().getPetEntity().getCustomName().getString()), 5000));
        TestGame.tickUntil(() -> !mod.getSyncManager().isSyncing(), 5000);

        TestGame.run("click " + (172 + 100) + " " + buttonY);
        assertTrue(mod.getConfig().getKennelManager().getSlots().get(1).isEmpty());
        assertTrue(ScreenText.of().contains("1/"));
        TestGame.tickUntil(() -> !mod.getSyncManager().isSyncing(), 5000);

        // The next pull merges the cloud copy: Mochi stays released and Rusty stays active.
        assertTrue(mod.getSyncManager().pullFromBackend().get());
        TestGame.run("tick 1");
        KennelManager after = mod.getConfig().getKennelManager();
        assertTrue(after.getSlots().get(1).isEmpty());
        assertEquals("Rusty", after.getActiveSlot().getPetName());
        TestGame.run("key ESCAPE");
    }

    /** With no world loaded (the title screen), the pet shown there follows the selected type. */
    @Test
    void theTitleScreenShowsTheSelectedPet() throws Exception {
        ActivePet.ensure();
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        PetType home = config.getSelectedPetType();
        TestGame.run("leave");
        try {
            for (PetType type : List.of(PetType.CAT, PetType.FOX)) {
                config.setSelectedPetType(type);
                GuiGraphicsExtractor g = new GuiGraphicsExtractor();
                TitlePetRenderer.render(new DrawContext(g), 427, 240, 0, 0);  // as the title screen's mixin does
                assertTrue(String.join("\n", g.texts()).contains("[entity minecraft:" + type.getId() + "]"), type.getId());
            }
        } finally {
            config.setSelectedPetType(home);
        }
    }
}
