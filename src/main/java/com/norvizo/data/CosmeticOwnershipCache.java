/*
 * Holds the player's owned cosmetic ids and account tier, fetched from the backend's owned
 * endpoint, plus per-item tier overrides built from the catalog endpoint. refresh() replaces the
 * owned set under a lock and bumps version. loadCatalog() parses the catalog, which also reloads
 * CosmeticRegistry, and falls back first to a file under the config directory and then to a
 * bundled resource. Both fetches finish on the HTTP client's threads, so the shared collections
 * are guarded by synchronizing on themselves and the flags are volatile. version rises after each
 * successful load, so a reader can compare it to spot a change.
 */
package com.norvizo.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.network.BackendClient;
import com.norvizo.registry.PetType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Thin local cache for pet/cosmetic ownership data fetched from backend.
 */
public class CosmeticOwnershipCache {

    private static final Gson GSON = new Gson();
    /**
     * Account tier from the last successful ownership parse; it is "free" before then and whenever
     * a response lacks a tier field.
     */
    private volatile String userTier = "free";
    private final Set<String> ownedCosmetics = new HashSet<>();
    /**
     * False until the first successful ownership parse and again after invalidate(); while false,
     * isOwned treats every id as owned.
     */
    private volatile boolean loaded = false;
    /**
     * Set before the auth check and before the request is sent, so an unauthenticated or failed
     * attempt still blocks another refresh for MIN_FETCH_INTERVAL milliseconds.
     */
    private long lastFetchTime = 0;
    private static final long MIN_FETCH_INTERVAL = 5_000; // 5s debounce
    /**
     * Incremented after each successful ownership refresh and after each successful catalog parse,
     * whatever its source.
     */
    private volatile int version = 0;

    // Server-side tier overrides (from GET /catalog/all)
    private final Map<String, CosmeticItem.CosmeticTier> cosmeticTierOverrides = new HashMap<>();
    /**
     * Keyed by the keys of the catalog's pet_tiers object, with values parsed by
     * PetTier.fromString.
     */
    private final Map<String, PetType.PetTier> petTierOverrides = new HashMap<>();
    /**
     * Set by any successful catalog parse, whether from network, disk cache or bundled resource;
     * CosmeticRegistry.getEffectiveTier consults the cosmetic overrides only once this is true.
     */
    private volatile boolean catalogLoaded = false;

    public boolean isOwned(String cosmeticId) {
        // If ownership hasn't loaded yet (not logged in, offline, etc.),
        // everything counts as owned until data is loaded.
        if (!loaded) return true;
        // Locked because refresh() clears and refills this set from an HTTP callback thread.
        synchronized (ownedCosmetics) {
            return ownedCosmetics.contains(cosmeticId);
        }
    }

    public String getUserTier() {
        return userTier;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Refresh ownership data from backend. Returns a future that completes when done.
     * Auto-debounced to prevent rapid re-fetches.
     */
    public CompletableFuture<Void> refresh() {
        long now = System.currentTimeMillis();
        // Debounce: with the 5000 ms interval, a call at t=3000 after one at t=0 returns an
        // already completed future and sends nothing. invalidate() zeroes lastFetchTime to lift
        // this.
        if (now - lastFetchTime < MIN_FETCH_INTERVAL) {
            return CompletableFuture.completedFuture(null);
        }
        lastFetchTime = now;

        BackendClient client = Norvizo.getInstance().getBackendClient();
        // Without authentication the future completes at once, and the owned set, tier and loaded
        // flag stay as they were.
        if (!client.isAuthenticated()) {
            return CompletableFuture.completedFuture(null);
        }

        String apiUrl = client.getApiUrl();
        String token = client.getAuthToken();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(apiUrl + "/cosmetics/owned"))
            .header("Authorization", "Bearer " + token)
            .GET()
            .timeout(Duration.ofSeconds(10))
            .build();

        // A new HttpClient is built per call. exceptionally turns transport failures into a null
        // result, so the returned future completes normally even when the request fails.
        return HttpClient.newHttpClient()
            .sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenAccept(response -> {
                // Any other status is dropped without logging, and the previous owned set, tier
                // and loaded flag remain.
                if (response.statusCode() == 200) {
                    try {
                        JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                        // Built outside the lock, so a parse failure partway through leaves the
                        // previous set untouched.
                        Set<String> newOwned = new HashSet<>();
                        if (json.has("owned")) {
                            for (JsonElement elem : json.getAsJsonArray("owned")) {
                                newOwned.add(elem.getAsString());
                            }
                        }
                        String newTier = json.has("tier") ? json.get("tier").getAsString() : "free";
                        // The set, tier, loaded flag and version change together under the same
                        // lock isOwned takes, so a lookup never sees a cleared but unfilled set.
                        synchronized (ownedCosmetics) {
                            ownedCosmetics.clear();
                            ownedCosmetics.addAll(newOwned);
                            userTier = newTier;
                            loaded = true;
                            version++;
                        }
                        Norvizo.LOGGER.info("Cosmetic ownership refreshed: tier={}, owned={} items",
                            newTier, newOwned.size());
                    } catch (Exception e) {
                        Norvizo.LOGGER.warn("Failed to parse ownership data", e);
                    }
                }
            })
            .exceptionally(e -> {
                Norvizo.LOGGER.debug("Ownership fetch failed: {}", e.getMessage());
                return null;
            });
    }

    /**
     * Force invalidation — next refresh() call will fetch fresh data.
     */
    public void invalidate() {
        // Clearing loaded makes isOwned return true for every id until the next successful
        // refresh. Zeroing lastFetchTime lets that refresh pass the debounce.
        loaded = false;
        lastFetchTime = 0;
    }

    /**
     * Get the server-side tier override for a cosmetic, or null if not overridden.
     */
    public CosmeticItem.CosmeticTier getCosmeticTierOverride(String cosmeticId) {
        synchronized (cosmeticTierOverrides) {
            return cosmeticTierOverrides.get(cosmeticId);
        }
    }

    /**
     * Get the server-side tier override for a pet, or null if not overridden.
     */
    public PetType.PetTier getPetTierOverride(String petId) {
        synchronized (petTierOverrides) {
            return petTierOverrides.get(petId);
        }
    }

    /**
     * Whether the catalog has been loaded.
     */
    public boolean isCatalogLoaded() {
        return catalogLoaded;
    }

    /**
     * Load the full catalog from GET /catalog/all.
     * Populates tier overrides for both pets and cosmetics, and loads the CosmeticRegistry.
     * Falls back to local catalog_cache.json if the API is unreachable, answers an error or sends a bad body.
     */
    public CompletableFuture<Void> loadCatalog() {
        // Unlike refresh(), this sends no auth header and has no debounce.
        BackendClient client = Norvizo.getInstance().getBackendClient();
        String apiUrl = client.getApiUrl();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(apiUrl + "/catalog/all"))
            .GET()
            .timeout(Duration.ofSeconds(10))
            .build();

        return HttpClient.newHttpClient()
            .sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenAccept(response -> {
                // The body is written to disk only after it parses, so a malformed response never
                // overwrites a good cache. Any other status or a parse failure goes to the disk
                // fallback instead.
                if (response.statusCode() == 200 && processCatalogJson(response.body())) {
                    saveCacheToDisk(response.body());
                } else {
                    loadCacheFromDisk();
                }
            })
            .exceptionally(e -> {
                // Transport failures take the same disk route as bad responses.
                Norvizo.LOGGER.debug("Catalog fetch failed, trying disk cache: {}", e.getMessage());
                loadCacheFromDisk();
                return null;
            });
    }

    // ---- Catalog internals ----

    private boolean processCatalogJson(String jsonBody) {
        try {
            // Returns true when no exception occurs. A body with neither cosmetics nor pet_tiers
            // still counts as success and sets catalogLoaded.
            JsonObject json = GSON.fromJson(jsonBody, JsonObject.class);

            // Load cosmetics into registry + tier overrides
            if (json.has("cosmetics") && json.get("cosmetics").isJsonArray()) {
                // Registry items and overrides come from the same array. An entry without an id
                // throws inside loadFromCatalog, so the parse returns false before the overrides
                // are touched.
                CosmeticRegistry.loadFromCatalog(json.getAsJsonArray("cosmetics"));

                synchronized (cosmeticTierOverrides) {
                    cosmeticTierOverrides.clear();
                    for (JsonElement elem : json.getAsJsonArray("cosmetics")) {
                        JsonObject c = elem.getAsJsonObject();
                        String id = c.get("id").getAsString();
                        String tier = c.has("tier") ? c.get("tier").getAsString() : "free";
                        // A missing or unknown tier maps to FREE. Because every catalog cosmetic
                        // gets an entry, getEffectiveTier returns this catalog tier once the
                        // catalog is loaded.
                        cosmeticTierOverrides.put(id, CosmeticItem.CosmeticTier.fromString(tier));
                    }
                }
            }

            // Load pet tier overrides
            if (json.has("pet_tiers")) {
                // getAsJsonObject throws if pet_tiers is not an object, failing the whole parse.
                // The pet overrides are cleared only when the key is present, so a body without it
                // keeps the older pet overrides.
                JsonObject petTiers = json.getAsJsonObject("pet_tiers");
                synchronized (petTierOverrides) {
                    petTierOverrides.clear();
                    for (var entry : petTiers.entrySet()) {
                        petTierOverrides.put(entry.getKey(), PetType.PetTier.fromString(entry.getValue().getAsString()));
                    }
                }
            }

            // Reached only when nothing above threw, so catalogLoaded and version reflect a
            // complete parse.
            catalogLoaded = true;
            version++;
            Norvizo.LOGGER.info("Catalog loaded: {} pets, {} cosmetics",
                petTierOverrides.size(), cosmeticTierOverrides.size());
            return true;
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to parse catalog data", e);
            return false;
        }
    }

    /**
     * Resolved against the platform config directory.
     */
    private static final String CACHE_FILE = "norvizo/catalog_cache.json";

    private void saveCacheToDisk(String jsonBody) {
        try {
            Path path = PlatformConfig.configDir().resolve(CACHE_FILE);
            Files.createDirectories(path.getParent());
            // Replaces any previous cache with the raw body as received.
            Files.writeString(path, jsonBody);
            Norvizo.LOGGER.debug("Catalog cache saved to {}", CACHE_FILE);
        } catch (IOException e) {
            Norvizo.LOGGER.debug("Failed to save catalog cache: {}", e.getMessage());
        }
    }

    private void loadCacheFromDisk() {
        try {
            Path path = PlatformConfig.configDir().resolve(CACHE_FILE);
            if (Files.exists(path)) {
                String jsonBody = Files.readString(path);
                // Only a missing file or a read error leads on to the bundled resource; a file
                // that reads but fails to parse ends the fallback here.
                processCatalogJson(jsonBody);
                Norvizo.LOGGER.info("Catalog loaded from disk cache");
            } else {
                loadBundledFallback();
            }
        } catch (IOException e) {
            Norvizo.LOGGER.debug("Failed to load catalog cache from disk: {}", e.getMessage());
            loadBundledFallback();
        }
    }

    private void loadBundledFallback() {
        // The resource is looked up at the classpath root, and a null stream means it is not
        // packaged.
        try (InputStream stream = getClass().getResourceAsStream("/catalog_cache.json")) {
            if (stream != null) {
                // Decoded with the platform default charset.
                String jsonBody = new String(stream.readAllBytes());
                processCatalogJson(jsonBody);
                Norvizo.LOGGER.info("Catalog loaded from bundled fallback");
            } else {
                Norvizo.LOGGER.warn("No catalog cache available — cosmetics will be empty until online");
            }
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to load bundled catalog fallback", e);
        }
    }
}
