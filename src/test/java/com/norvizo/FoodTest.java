package com.norvizo;

import com.norvizo.config.NorvizoConfig;
import com.norvizo.gui.FoodPouchScreen;
import com.norvizo.gui.FoodScreen;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Food bought in the catalogue lands in the pouch; the pouch grants daily kibble and feeds. */
class FoodTest {

    @Test
    void boughtFoodReachesThePouchWhichGrantsKibbleAndFeedsFavouritesMore() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        NorvizoConfig config = mod.getConfig();
        KennelManager kennel = config.getKennelManager();
        if (kennel.getActiveSlot().getPetType() != PetType.CAT) {
            kennel.releasePet(kennel.getActiveSlotIndex());
            kennel.adoptPet(PetType.CAT, "Mochi", List.of(), false);
            config.saveKennel(kennel);
        }
        config.setFoodInventory(new HashMap<>(Map.of("pet_kibble", 1)));

        // Buying Pet Kibble (free, 5 uses) in the catalogue adds its uses to the food inventory.
        Minecraft.getInstance().setScreen(new FoodScreen());
        TestGame.run("click 150 80", "click Buy (Free)");
        assertTrue(TestGame.tickUntil(() -> config.getFoodInventory().getOrDefault("pet_kibble", 0) == 6, 5000));
        assertEquals(6, NorvizoConfig.load().getFoodInventory().get("pet_kibble"));

        // The pouch lists it; a day after the last grant it tops kibble up by 5 a day, to 20 at most.
        config.setLastKibbleGrantTime(System.currentTimeMillis() - 3 * 86_400_000L);
        TestGame.run("click Feed");
        assertInstanceOf(FoodPouchScreen.class, Minecraft.getInstance().screen);
        assertTrue(ScreenText.of().contains("x20"));

        // Feeding: kibble +15 hunger; fish is a cat's favourite (+39, +20, +8 XP); steak is not (+30, +15, +3).
        config.setFoodInventory(new HashMap<>(Map.of("pet_kibble", 1, "fresh_fish", 1, "juicy_steak", 1)));
        Minecraft.getInstance().setScreen(new FoodPouchScreen());
        KennelSlot cat = ActivePet.slot();
        cat.setLevel(1);
        cat.setXp(0);
        cat.setHunger(0);
        cat.setHappiness(0);
        TestGame.run("click 200 140");  // third card: steak
        assertEquals(30, cat.getHunger(), 0.1);
        assertEquals(15, cat.getHappiness(), 0.1);
        assertEquals(3, cat.getXp());
        TestGame.run("click 200 104");  // fish, second now
        assertEquals(69, cat.getHunger(), 0.1);
        assertEquals(35, cat.getHappiness(), 0.1);
        assertEquals(11, cat.getXp());
        TestGame.run("click 200 70");   // kibble
        assertEquals(84, cat.getHunger(), 0.1);
        assertEquals(14, cat.getXp());
        assertTrue(ScreenText.of().contains("No food items"));
        TestGame.run("key ESCAPE");
    }
}
