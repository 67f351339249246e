package com.norvizo.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;
import com.norvizo.network.BackendClient;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Caches the user's Treats balance for HUD display.
 * Refreshes from backend when the cached value is stale.
 */
public class WalletCache {

    private static volatile int cachedTreats = -1;
    private static long lastFetchTime = 0;
    private static final long CACHE_DURATION_MS = 30_000; // 30 seconds
    private static final Gson GSON = new Gson();

    /** Get cached Treats balance. Returns -1 if not loaded. */
    public static int getTreats() {
        // Trigger async refresh if stale (lastFetchTime is 0 until the first fetch or after invalidate)
        if (System.currentTimeMillis() - lastFetchTime > CACHE_DURATION_MS) {
            refreshAsync();
        }
        return cachedTreats;
    }

    /** Get display string for HUD. */
    public static String getTreatsDisplay() {
        int t = getTreats();
        return t >= 0 ? String.valueOf(t) : "---";
    }

    /** Refresh wallet from backend (async). */
    public static void refreshAsync() {
        BackendClient client = Norvizo.getInstance().getBackendClient();
        if (!client.isAuthenticated()) {
            cachedTreats = -1;
            return;
        }

        lastFetchTime = System.currentTimeMillis();
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(client.getApiUrl() + "/shop/wallet"))
            .header("Authorization", "Bearer " + client.getAuthToken())
            .GET()
            .timeout(Duration.ofSeconds(5))
            .build();

        HttpClient.newHttpClient()
            .sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenAccept(response -> {
                if (response.statusCode() == 200) {
                    try {
                        JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                        cachedTreats = json.get("treats").getAsInt();
                    } catch (Exception e) {
                        // Keep the previous value
                    }
                }
            })
            .exceptionally(e -> null);
    }

    /** Force refresh on next read. */
    public static void invalidate() {
        lastFetchTime = 0;
        cachedTreats = -1;
    }
}
