/*
 * Buys one item through a backend POST made off the calling thread, and reports the result through
 * a callback run on the client thread. When not logged in, it opens AccountScreen and reports
 * failure at once without sending a request. A success refreshes the ownership and wallet caches,
 * and a shortage of treats opens the web shop. openUrl launches the platform's URL opener and is
 * also used by other screens.
 */
package com.norvizo.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;
import com.norvizo.data.WalletCache;
import com.norvizo.network.BackendClient;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Utility for purchasing shop items via the backend API.
 * Auth gate: not authenticated → opens AccountScreen.
 * Insufficient treats → opens the web shop in browser.
 */
public class ShopPurchaseHelper {

    private static final Gson GSON = new Gson();

    /**
     * insufficientFunds can only be true when success is false.
     */
    public record PurchaseResult(boolean success, String message, boolean insufficientFunds) {}

    /**
     * Attempt to purchase an item. If not logged in, opens AccountScreen.
     * Calls back with result on the main thread.
     */
    public static void purchase(String itemId, Screen parentScreen, Consumer<PurchaseResult> callback) {
        BackendClient client = Norvizo.getInstance().getBackendClient();

        if (!client.isAuthenticated()) {
            Minecraft.getInstance().setScreen(new AccountScreen(parentScreen));
            // On this path the callback runs synchronously on the caller's thread, after the
            // screen has been switched.
            callback.accept(new PurchaseResult(false, "Not logged in", false));
            return;
        }

        // Runs on the common fork-join pool because send blocks for up to the 10-second request
        // timeout.
        CompletableFuture.runAsync(() -> {
            try {
                String apiUrl = client.getApiUrl();
                String token = client.getAuthToken();
                JsonObject payload = new JsonObject();
                payload.addProperty("item_id", itemId);
                payload.addProperty("quantity", 1);
                String body = GSON.toJson(payload);

                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(apiUrl + "/shop/purchase"))
                    .header("Authorization", "Bearer " + token)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .timeout(Duration.ofSeconds(10))
                    .build();

                HttpResponse<String> response = HttpClient.newHttpClient()
                    .send(request, HttpResponse.BodyHandlers.ofString());

                // A body that is not a JSON object, or any other parse failure, throws here and
                // ends in the "Network error" result.
                JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                boolean success = json.has("success") && json.get("success").getAsBoolean();
                // The message comes from "message", then from "detail", then falls back to
                // "Unknown error". Example: {"detail":"Not enough treats"} yields that detail
                // text.
                String message = json.has("message") ? json.get("message").getAsString()
                    : json.has("detail") ? json.get("detail").getAsString() : "Unknown error";
                // The check is case-insensitive, and any 404 also counts. Example: the detail
                // above gives success=false and insufficientFunds=true, so the web shop opens.
                boolean insufficientFunds = !success && (message.toLowerCase().contains("not enough treats")
                    || response.statusCode() == 404);

                Minecraft.getInstance().execute(() -> {
                    if (success) {
                        Norvizo.LOGGER.info("Purchased '{}' — {}", itemId, message);
                        // Refresh ownership cache
                        Norvizo.getInstance().getOwnershipCache().invalidate();
                        Norvizo.getInstance().getOwnershipCache().refresh();
                        com.norvizo.data.WalletCache.invalidate();
                    } else if (insufficientFunds) {
                        Norvizo.LOGGER.info("Insufficient treats for '{}' — opening shop", itemId);
                        openWebShop();
                    } else {
                        Norvizo.LOGGER.info("Failed to purchase '{}': {}", itemId, message);
                    }
                    // The callback runs after the cache refresh or shop opening, always on the
                    // client thread.
                    callback.accept(new PurchaseResult(success, message, insufficientFunds));
                });

            } catch (Exception e) {
                // Any failure, whether network, timeout or parse, gives the same "Network error"
                // result with insufficientFunds false.
                Norvizo.LOGGER.warn("Purchase request failed", e);
                Minecraft.getInstance().execute(() ->
                    callback.accept(new PurchaseResult(false, "Network error", false)));
            }
        });
    }

    /** Open the Norvizo shop in the default browser */
    public static void openWebShop() {
        String token = Norvizo.getInstance().getBackendClient().getAuthToken();
        String baseUrl = "https://treatshop.example";
        // Use configured API URL to derive shop URL
        String apiUrl = Norvizo.getInstance().getConfig().getApiUrl();
        // When a configured API URL does not mention the shop host, the shop base switches to the
        // local address instead.
        if (apiUrl != null && !apiUrl.contains("treatshop.example")) {
            baseUrl = "http://localhost:3000";
        }
        // The auth token is appended as a query parameter only when one exists.
        String url = baseUrl + "/shop" + (token != null ? "?token=" + token : "");

        try {
            openUrl(url);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to open shop URL", e);
        }
    }

    /** Open a URL in the default browser with the OS opener */
    public static void openUrl(String url) throws java.io.IOException {
        // Picks the opener by matching a substring of os.name. The arguments are passed as an
        // array with no shell, so the URL stays a single argument. The launched process is not
        // waited on.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
        } else if (os.contains("mac")) {
            Runtime.getRuntime().exec(new String[]{"open", url});
        } else {
            Runtime.getRuntime().exec(new String[]{"xdg-open", url});
        }
    }
}
