/*
 * Tests that loading the catalogue from the backend fills the cosmetic registry, the tier
 * overrides and ownership, and writes a JSON copy to the game's config directory. They also check
 * that a failed request, either an unreachable address or an error status, loads that copy
 * instead. Each test puts the real API URL back in a finally block and then loads again, so later
 * tests see the backend's catalogue.
 */
package com.norvizo;

import com.norvizo.cosmetics.CosmeticItem.CosmeticTier;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.data.CosmeticOwnershipCache;
import com.norvizo.registry.PetType;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** /catalog/all fills the registry (opaque colours) and the tiers and is
 *  cached on disk; with the backend out of reach or answering an error the disk cache is used;
 *  /cosmetics/owned. */
class CatalogTest {

    @Test
    void theCatalogueLoadsWithOpaqueColoursAndFallsBackToItsDiskCache() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        CosmeticOwnershipCache cache = mod.getOwnershipCache();
        Path saved = TestGame.gameDir().resolve("config/norvizo/catalog_cache.json");
        // Deleting the file first proves that this load writes the cache itself, rather than a
        // leftover from an earlier run passing the check.
        Files.deleteIfExists(saved);
        cache.loadCatalog().get(10, TimeUnit.SECONDS);
        assertTrue(Files.readString(saved).contains("\"party_hat\""));
        // The expected values carry a full alpha byte, so catalogue colours are stored opaque.
        assertEquals(0xFFFF1493, CosmeticRegistry.getById("party_hat").color());
        assertEquals(0xFF222222, CosmeticRegistry.getById("top_hat").color());
        assertEquals(CosmeticTier.PLUS, CosmeticRegistry.getEffectiveTier(CosmeticRegistry.getById("crown")));
        assertEquals(PetType.PetTier.PREMIUM, cache.getPetTierOverride("panda"));
        assertTrue(cache.isOwned("top_hat")); // priced 0

        // Out of reach: the disk cache (here changed to tell it apart) is read instead.
        Files.writeString(saved, "{\"cosmetics\":[{\"id\":\"crown\",\"slot\":\"head\",\"tier\":\"premium\",\"color\":\"#00ff00\"}],"
                + "\"pet_tiers\":{\"panda\":\"plus\"}}");
        String api = mod.getBackendClient().getApiUrl();
        // Port 1 on the loopback address, where the request is expected to fail, forcing the disk
        // fallback.
        mod.getBackendClient().setApiUrl("http://127.0.0.1:1");
        try {
            cache.loadCatalog().get(10, TimeUnit.SECONDS);
        } finally {
            mod.getBackendClient().setApiUrl(api);
        }
        // The registry holds only the single cached item, so the fallback replaces the registry's
        // contents rather than adding to them.
        assertEquals(1, CosmeticRegistry.getAll().size());
        assertEquals(0xFF00FF00, CosmeticRegistry.getById("crown").color());
        assertEquals(CosmeticTier.PREMIUM, CosmeticRegistry.getEffectiveTier(CosmeticRegistry.getById("crown")));
        // The pet tier override comes from the cache's pet_tiers map, "plus" instead of the
        // backend's premium.
        assertEquals(PetType.PetTier.PLUS, cache.getPetTierOverride("panda"));

        // With the real URL back, party_hat, which is absent from the altered file, must reappear;
        // this proves the reload reached the backend.
        cache.loadCatalog().get(10, TimeUnit.SECONDS);
        assertNotNull(CosmeticRegistry.getById("party_hat"));
    }

    @Test
    void anErrorStatusFallsBackToTheDiskCacheToo() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        CosmeticOwnershipCache cache = mod.getOwnershipCache();
        // A successful load first; the one-item file written next is what a fallback must show.
        cache.loadCatalog().get(10, TimeUnit.SECONDS);
        Files.writeString(TestGame.gameDir().resolve("config/norvizo/catalog_cache.json"),
                "{\"cosmetics\":[{\"id\":\"crown\",\"slot\":\"head\",\"tier\":\"premium\",\"color\":\"#00ff00\"}]}");
        String api = mod.getBackendClient().getApiUrl();
        mod.getBackendClient().setApiUrl(api + "/missing"); // the backend answers 404
        try {
            cache.loadCatalog().get(10, TimeUnit.SECONDS);
        } finally {
            mod.getBackendClient().setApiUrl(api);
        }
        // One item means the altered file was read, the same as in the unreachable case.
        assertEquals(1, CosmeticRegistry.getAll().size());
        // Reloads from the backend so later tests do not start from the one-item registry.
        cache.loadCatalog().get(10, TimeUnit.SECONDS);
    }
}
