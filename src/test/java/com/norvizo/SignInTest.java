package com.norvizo;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The first tick with a player signs in through session auth and saves the token to the
 *  account's config; a saved token the backend refuses falls back to session auth. */
class SignInTest {

    /** Whether the account's config file holds the token (it is written just after the field is set). */
    private static boolean saved(String token) throws Exception {
        Path file = TestGame.gameDir().resolve("config/norvizo/norvizo-0f0e0d0c0b0a49088706050403020100.json");
        return TestGame.tickUntil(() -> {
            try {
                return Files.readString(file).contains("\"authToken\": \"" + token + "\"");
            } catch (java.io.IOException e) {
                return false;
            }
        }, 5000);
    }

    @Test
    void joiningSignsInAndSavesTheTokenToTheAccountsConfig() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        String token = mod.getBackendClient().getAuthToken();
        assertEquals(token, mod.getConfig().getAuthToken());
        assertTrue(saved(token));
        assertEquals(TestGame.backend().baseUrl(), mod.getConfig().getApiUrl());
        assertTrue(ShopKit.balance() >= 0); // the backend knows the token
    }

    @Test
    void aRefusedSavedTokenFallsBackToSessionAuthAndReopensTheEventStream() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        // As at a start with a token the backend no longer knows: the stream is not open yet.
        mod.getSyncManager().stopSSE();
        mod.getConfig().setAuthToken("revoked");
        mod.getBackendClient().setAuthToken("revoked");
        mod.resetAuthState();
        assertTrue(TestGame.tickUntil(() -> {
            String saved = Norvizo.getInstance().getConfig().getAuthToken();
            return saved != null && !saved.equals("revoked") && mod.getBackendClient().isAuthenticated();
        }, 20000));
        String token = mod.getBackendClient().getAuthToken();
        assertEquals(token, mod.getConfig().getAuthToken());
        assertTrue(saved(token));
        assertTrue(TestGame.tickUntil(() -> mod.getSyncManager().isConnected(), 10000), "event stream open");
        TestGame.run("wait 2500"); // the sign-in's first sync pull and pet spawn land here, not in the next test
    }
}
