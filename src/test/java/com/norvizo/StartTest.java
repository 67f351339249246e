/*
 * Checks what the loader's start leaves behind: every service getter returns an object, a key
 * mapping is bound and the catalogue loads. It also checks that a config file cut off mid-JSON
 * gives way to defaults. Both tests call TestGame.host() first, which starts the shared game only
 * once.
 */
package com.norvizo;

import com.norvizo.compat.Keys;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.cosmetics.CosmeticRegistry;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The loader's start leaves the mod ready. */
class StartTest {

    @Test
    void constructingAndSetupLeaveTheModReady() throws Exception {
        TestGame.host();
        Norvizo mod = Norvizo.getInstance();
        assertNotNull(mod.getConfig());
        assertNotNull(mod.getBackendClient());
        assertNotNull(mod.getSyncManager());
        assertNotNull(mod.getChatStore());
        assertNotNull(mod.getSpawnHandler());
        assertNotNull(mod.getMemoryStore());
        assertNotNull(mod.getBridgeManager());
        // The key mappings were registered: O is bound.
        assertTrue(KeyMapping.click(Keys.O));
        // The default API address cannot be reached here, so the bundled catalogue is loaded.
        assertTrue(TestGame.tickUntil(() -> mod.getOwnershipCache().isCatalogLoaded(), 15000));
        assertNotNull(CosmeticRegistry.getById("heart_trail"));
    }

    @Test
    void aTruncatedConfigFileLoadsTheDefaults() throws Exception {
        TestGame.host();
        // The file name follows the active account, with "default" when there is none, so the test
        // overwrites the file the next load is expected to read.
        String user = NorvizoConfig.getActiveUserUuid();
        Path file = TestGame.gameDir().resolve("config/norvizo/norvizo-" + (user != null ? user : "default") + ".json");
        // The current contents are kept so the finally block can put them back, since all tests
        // share one game directory.
        String kept = Files.exists(file) ? Files.readString(file) : null;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{\"apiUrl\": \"http://127.0.0.1:1\", \"petName\": ");
            // The cut-off JSON cannot be parsed, so the address written into it must not reach the
            // loaded config.
            assertNotEquals("http://127.0.0.1:1", NorvizoConfig.load().getApiUrl());
        } finally {
            if (kept != null) Files.writeString(file, kept); else Files.deleteIfExists(file);
        }
    }
}
