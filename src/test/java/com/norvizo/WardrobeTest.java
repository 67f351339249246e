/*
 * Signs in, then uses the Wardrobe in three stages. Each sidebar label is clicked from a fresh
 * Wardrobe and must open its screen class. Next, the reroll control is clicked until the traits
 * change. Last, Bee is bought with treats topped up as needed, and Axolotl's purchase is tried
 * under a token the server refuses. The real token is put back in the finally block so later tests
 * stay signed in.
 */
package com.norvizo;

import com.norvizo.gui.AbilitiesScreen;
import com.norvizo.gui.CosmeticsScreen;
import com.norvizo.gui.EmotesScreen;
import com.norvizo.gui.FoodScreen;
import com.norvizo.gui.KennelScreen;
import com.norvizo.gui.PetChatScreen;
import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.gui.SettingsScreen;
import com.norvizo.gui.ShopScreen;
import com.norvizo.registry.PetTrait;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Buying and moving on (browsing and Adopt: WardrobeBrowseTest): the sidebar reaches every
 *  other screen, reroll traits, buy a pet; a purchase the server refuses keeps its message. */
class WardrobeTest {

    @Test
    void sidebarRerollAndBuyingAPet() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        Map<String, Class<?>> sidebar = Map.of("My Pets", KennelScreen.class, "Cosmetics", CosmeticsScreen.class,
                "Food", FoodScreen.class, "Abilities", AbilitiesScreen.class, "Emotes", EmotesScreen.class,
                "Chat", PetChatScreen.class, "Shop", ShopScreen.class, "Settings", SettingsScreen.class);
        // A new Wardrobe is opened for each label because each click leaves the Wardrobe for the
        // target screen.
        for (Map.Entry<String, Class<?>> e : sidebar.entrySet()) {
            Minecraft.getInstance().setScreen(new PetWardrobeScreen());
            TestGame.run("click " + e.getKey());
            assertInstanceOf(e.getValue(), Minecraft.getInstance().screen, e.getKey());
        }

        Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        List<PetTrait> before = mod.getConfig().getPetTraits();
        // Up to three rerolls, stopping at the first change, so a reroll that returns the same
        // traits gets another try.
        for (int i = 0; i < 3 && mod.getConfig().getPetTraits().equals(before); i++) ShopKit.clickText("\u2684");
        assertNotEquals(before, mod.getConfig().getPetTraits());
        assertTrue(ScreenText.of().contains(mod.getConfig().getPetTraits().get(0).getDisplayName()));

        Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        // The mouse must be over the card column for the scroll to move it, and 42 steps bring Bee
        // into view.
        TestGame.run("mouse 150 100", "scroll -42", "click Bee");
        assertFalse(mod.getOwnershipCache().isOwned("bee"));
        assertEquals("Get (80 treats)", ShopKit.widget("Get"));
        int balance = ShopKit.balance();
        // Tops up only the shortfall so the purchase can succeed: a balance of 30, for example,
        // earns 50 treats.
        if (balance < 80) ShopKit.earn(80 - balance);
        TestGame.run("click Get (");
        // The purchase reloads ownership; until it is back every pet counts as owned.
        assertTrue(TestGame.tickUntil(() -> mod.getOwnershipCache().isLoaded()
                && "Adopt Bee".equals(ShopKit.widget("Adopt")), 10000));
        assertTrue(mod.getOwnershipCache().isOwned("bee"));

        // The server no longer knows the token: it refuses with its own message, which stays.
        TestGame.run("click Axolotl");
        String token = mod.getBackendClient().getAuthToken();
        mod.getBackendClient().setAuthToken("revoked");
        try {
            // The label starting with "Not" must equal the server's refusal, which shows its
            // message stays on the button.
            TestGame.run("click Get (");
            assertTrue(TestGame.tickUntil(() -> "Not authenticated".equals(ShopKit.widget("Not")), 10000));
        } finally {
            mod.getBackendClient().setAuthToken(token);
        }
    }
}
