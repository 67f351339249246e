/*
 * Opens the Shop from the Wardrobe and waits for the top bar to show the balance read straight
 * from the backend. It then narrows the catalogue by clicking a category and the free-items
 * switch, checking which items appear at each step.
 */
package com.norvizo;

import com.norvizo.data.WalletCache;
import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.gui.ShopScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Shop screen from the Wardrobe sidebar: the top bar's treats from /shop/wallet,
 *  the bundles, and the catalogue by category with free items on demand. */
class ShopScreenTest {

    @Test
    void walletBundlesAndCatalogueByCategory() throws Exception {
        ShopKit.signedIn();
        Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        TestGame.run("click Shop");
        assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        int treats = ShopKit.balance();
        // Dropping the cached wallet makes the screen fetch again, so the shown balance matches
        // the one just read.
        WalletCache.invalidate();
        // Splitting into lines makes the match exact: a larger balance starting with the same
        // digits would not pass.
        assertTrue(TestGame.tickUntil(() -> List.of(ScreenText.of().split("\n")).contains("\uD83E\uDDB4 " + treats), 10000));
        String all = ScreenText.of();
        assertTrue(all.contains("Snack Pack") && all.contains("$19.99") && all.contains("Plus tier pet."));

        ShopKit.clickText("Food");
        String food = ScreenText.of();
        assertTrue(food.contains("Premium Chow") && !food.contains("Plus tier pet.") && !food.contains("Pet Kibble"));
        ShopKit.clickText("\u2610 Show Free");
        assertTrue(ScreenText.of().contains("Pet Kibble"));
    }
}
