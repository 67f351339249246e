/*
 * Covers the sync endpoint from both sides. The first test reduces the kennel to one cat and
 * pushes it. It then rewrites the stored document with a raw PUT, pulls twice and checks the
 * merge. Finally it restores the changed settings and pushes them. The second test opens its own
 * event stream twice on one client and counts change events from another token of the same
 * account.
 */
package com.norvizo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetType;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** A save pushes PUT /norvizo/sync; a pull merges pets, settings and offsets into the kennel
 *  (the pulled pet keeps its slot and progress, the local active pet stays
 *  active, and a second pull does not adopt it again). */
class SyncTest {

    /**
     * Sends the body unchanged, bypassing the mod's sync code, so the stored document can hold
     * whatever another device might upload.
     */
    private static HttpResponse<String> put(String body) throws Exception {
        HttpRequest put = HttpRequest.newBuilder(URI.create(TestGame.backend().baseUrl() + "/norvizo/sync"))
                .header("Authorization", "Bearer " + Norvizo.getInstance().getBackendClient().getAuthToken())
                .PUT(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(put, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aSavePushesAndAPullMergesAnotherDevicesPetSettingsAndOffsets() throws Exception {
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        NorvizoConfig config = mod.getConfig();
        KennelManager kennel = config.getKennelManager();
        // Releasing every slot and adopting one cat gives a known kennel. The later checks expect
        // the cat in index 0 and active, with index 1 empty.
        for (int i = 0; i < kennel.getSlots().size(); i++) kennel.releasePet(i);
        kennel.adoptPet(PetType.CAT, "Mochi", List.of(), false);
        config.saveKennel(kennel);
        mod.getStateManager().loadFromActiveSlot();
        float frequency = config.getChatterFrequency();
        Map<String, Map<String, float[]>> offsets = config.getCosmeticOffsets();

        mod.getStateManager().saveAndSync();
        // The push runs asynchronously, so polling the backend's stored document confirms it
        // arrived before the test edits it.
        assertTrue(TestGame.tickUntil(() -> ActivePet.remoteSync().contains("\"petName\":\"Mochi\""), 10000), "pushed");

        // Another device adds a fox in slot 3 (index 2) with progress, and changes a setting and an offset.
        JsonObject remote = JsonParser.parseString(ActivePet.remoteSync()).getAsJsonObject();
        JsonObject fox = JsonParser.parseString("{\"petTypeId\":\"fox\",\"petName\":\"Rusty\",\"traitIds\":[\"PLAYFUL\"],"
                + "\"slotIndex\":2,\"active\":false,\"level\":7,\"xp\":30,\"hunger\":60}").getAsJsonObject();
        remote.getAsJsonArray("pets").add(fox);
        // Index 2 must be unlocked for the fox to land there, so at least three slots are claimed,
        // keeping a higher count if the kennel already has one.
        remote.addProperty("unlockedSlots", Math.max(3, kennel.getUnlockedSlots()));
        remote.addProperty("chatterFrequency", 0.7f);
        remote.add("cosmeticOffsets", JsonParser.parseString("{\"norvizo:sync_test\":{\"HAT\":[0.1,0.2,0.3]}}"));
        assertEquals(200, put(remote.toString()).statusCode());

        // Both pulls must give the same kennel. Adopting the fox again would fill index 1 or raise
        // the occupied count to 3.
        for (int pull = 1; pull <= 2; pull++) {
            assertTrue(mod.getSyncManager().pullFromBackend().get(10, TimeUnit.SECONDS));
            TestGame.run("tick 2"); // the merge runs on the client thread
            KennelManager merged = mod.getConfig().getKennelManager();
            KennelSlot rusty = merged.getSlots().get(2);
            assertEquals("fox", rusty.getPetTypeId());
            assertEquals("Rusty", rusty.getPetName());
            assertEquals(7, rusty.getLevel());
            assertEquals(30, rusty.getXp());
            assertEquals(60, rusty.getHunger(), 1e-9);
            assertFalse(rusty.isActive());
            assertTrue(merged.getSlots().get(1).isEmpty(), "pull " + pull);
            assertEquals(0, merged.getActiveSlotIndex());
            assertEquals(2, merged.getOccupiedCount(), "pull " + pull);
        }
        assertEquals(0.7f, mod.getConfig().getChatterFrequency(), 1e-6);
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, mod.getConfig().getCosmeticOffsets().get("norvizo:sync_test").get("HAT"));
        // The state manager still names the local cat, so the pull did not switch the active pet.
        assertEquals("Mochi", mod.getStateManager().getPetName());

        mod.getConfig().setChatterFrequency(frequency);
        mod.getConfig().setCosmeticOffsets(offsets);
        // Pushing the restored values overwrites the edited document, so later pulls do not bring
        // back 0.7 or the test offset.
        assertTrue(mod.getSyncManager().pushToBackend().get(10, TimeUnit.SECONDS));
    }

    /** A reconnect right after a disconnect leaves one listener: a change arrives once. */
    @Test
    void aReconnectedEventStreamDeliversAChangeOnce() throws Exception {
        // Two sign-ins with one name and UUID give two tokens for the same account. One feeds the
        // stream, and the other makes the change, as a second device would.
        String dave = "44444444-5555-6666-7777-888888888888", token = PresenceTest.signIn("Dave", dave);
        String other = PresenceTest.signIn("Dave", dave), url = TestGame.backend().baseUrl();
        java.util.concurrent.atomic.AtomicInteger changes = new java.util.concurrent.atomic.AtomicInteger();
        com.norvizo.network.EventStreamClient sse = new com.norvizo.network.EventStreamClient();
        sse.connect(url, token, d -> changes.incrementAndGet());
        assertTrue(TestGame.tickUntil(sse::isConnected, 10000));
        sse.disconnect();
        // Reconnects on the same client. If the first listener were still attached, the change
        // below would be counted twice.
        sse.connect(url, token, d -> changes.incrementAndGet());
        assertTrue(TestGame.tickUntil(sse::isConnected, 10000));
        HttpRequest put = HttpRequest.newBuilder(URI.create(url + "/norvizo/sync")).header("Authorization", "Bearer " + other)
                .PUT(HttpRequest.BodyPublishers.ofString("{\"pets\":[]}")).build();
        assertEquals(200, HttpClient.newHttpClient().send(put, HttpResponse.BodyHandlers.ofString()).statusCode());
        assertTrue(TestGame.tickUntil(() -> changes.get() > 0, 10000));
        // Allows up to 1.5 seconds for a second delivery; the return value is ignored because only
        // the final count is asserted.
        TestGame.tickUntil(() -> changes.get() > 1, 1500);
        sse.disconnect();
        assertEquals(1, changes.get());
    }
}
