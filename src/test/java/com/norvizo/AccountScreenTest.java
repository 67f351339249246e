/*
 * Checks the Account screen in both sign-in states. It signs in, opens the screen from the top
 * bar, sees "Connected", and types a link code whose refusal must bring the backend's message
 * within ten seconds. It then clears the token, reopens the screen as "Offline", signs in through
 * Connect and waits for a saved token.
 */
package com.norvizo;

import com.norvizo.gui.AccountScreen;
import com.norvizo.gui.ShopScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The Account screen from the top-bar account button: sign-in state, a wrong link code shows
 *  the server's detail, and offline "Connect" signs in and saves the token. */
class AccountScreenTest {

    @Test
    void showsStateRefusesAWrongLinkCodeAndConnectSignsIn() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        Minecraft.getInstance().setScreen(new ShopScreen());
        TestGame.run("click Tester");
        assertInstanceOf(AccountScreen.class, Minecraft.getInstance().screen);
        assertTrue(ScreenText.of().contains("Connected"));
        TestGame.run("click Link Web Account", "key Z", "key Z", "key Z", "key Z", "key Z", "key 2");
        assertTrue(TestGame.tickUntil(() -> ScreenText.of().contains("Invalid or expired link code"), 10000));

        // The token is cleared in the backend client and in the config alike, so the reopened
        // screen finds no sign-in.
        mod.getBackendClient().setAuthToken(null);
        mod.getConfig().setAuthToken(null);
        Minecraft.getInstance().setScreen(new AccountScreen(null));
        assertTrue(ScreenText.of().contains("Offline"));
        TestGame.run("click Connect");
        ShopKit.clickText("Sign In");
        assertTrue(TestGame.tickUntil(() -> mod.getConfig().getAuthToken() != null, 15000));
        assertTrue(mod.getBackendClient().isAuthenticated());
        // The token saved in the config must be the one the client signed in with.
        assertEquals(mod.getBackendClient().getAuthToken(), mod.getConfig().getAuthToken());
        assertTrue(ScreenText.of().contains("Connected"));
    }
}
