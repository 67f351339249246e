/*
 * Signs two extra accounts in to the local backend over HTTP and has them send presence heartbeats
 * for the server the test player is on. It then checks in the world which remote pets appear, how
 * they change and when they go. Heartbeat replies also show who the backend sees, which is how the
 * test checks that the local player is reported and, after leaving and joining elsewhere, reported
 * under the new server's hash only. Both accounts are registered as world players so their pets
 * have owners to stand beside.
 */
package com.norvizo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvizo.multiplayer.RemotePetManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.jupiter.api.Assertions.*;

/** A second account reporting on the same server shows its pet beside its owner; the pet
 *  leaves when the account stops reporting; leaving the server stops presence, and joining
 *  another sends that server's hash. */
class PresenceTest {

    private static final String BOB = "22222222-3333-4444-5555-666666666666", CAROL = "33333333-4444-5555-6666-777777777777";

    /**
     * Sends one request with an optional bearer token; a request without a body sends an empty
     * one, and an empty reply becomes an empty JSON object so DELETE calls parse without error.
     */
    private static JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(TestGame.backend().baseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) b.header("Authorization", "Bearer " + token);
        String reply = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
        return reply.isEmpty() ? new JsonObject() : JsonParser.parseString(reply).getAsJsonObject();
    }

    /** Signs in another account as the mod does (begin, session join, verify). */
    static String signIn(String name, String uuid) throws Exception {
        String serverId = call("POST", "/auth/begin", null, null).get("server_id").getAsString();
        call("POST", "/session/minecraft/join", null, "{\"accessToken\":\"t\",\"selectedProfile\":\""
                + uuid.replace("-", "") + "\",\"serverId\":\"" + serverId + "\"}");
        // The verify step pairs the name with the server id from the begin step and returns the
        // account's access token.
        return call("POST", "/auth/verify", null, "{\"username\":\"" + name + "\",\"server_id\":\"" + serverId + "\"}")
                .get("access_token").getAsString();
    }

    private static String hash(String canonical) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %064x pads the digest back to the full 64 hex
        // digits of SHA-256.
        return String.format("%064x", new BigInteger(1, d));
    }

    private static String heartbeat(String token, String hash, String pet) throws Exception {
        // The pet argument is pasted in after the hash, so it must start with a comma or be empty;
        // an empty one sends a heartbeat with no pet.
        return call("POST", "/presence/heartbeat", token, "{\"server_hash\":\"" + hash + "\"" + pet + "}").toString();
    }

    /**
     * Returns the first live entity whose custom name matches exactly, or null; removed entities
     * are skipped, so a despawned pet no longer counts.
     */
    private static Entity named(String name) {
        for (Entity e : Minecraft.getInstance().level.getEntities()) {
            if (!e.isRemoved() && e.getCustomName() != null && e.getCustomName().getString().equals(name)) return e;
        }
        return null;
    }

    @Test
    void anotherAccountsPetComesAndGoesAndAnotherServerGetsItsOwnHash() throws Exception {
        // Setting the server address and then rejoining makes presence start for that server,
        // whose hash the heartbeats below use.
        TestGame.run("world server mc.presence.test", "leave", "join");
        ActivePet.ensure();
        Norvizo mod = Norvizo.getInstance();
        // The test waits until the presence manager exists before reading its remote-pet manager.
        assertTrue(TestGame.tickUntil(() -> mod.getPresenceManager() != null, 10000));
        RemotePetManager remote = mod.getPresenceManager().getRemotePetManager();
        String here = hash("mc.presence.test"), bob = signIn("Bob", BOB), carol = signIn("Carol", CAROL);
        TestGame.run("world player Bob " + BOB, "world player Carol " + CAROL);

        // Carol's entry lacks its offsets and is dropped; Bob's pet spawns beside Bob.
        heartbeat(carol, here, ",\"pet_type_id\":\"cat\",\"pet_name\":\"Smudge\"");
        String pipBeat = ",\"pet_type_id\":\"fox\",\"pet_name\":\"Pip\",\"equipped_cosmetics\":{\"HAT\":\"top_hat\"},"
                + "\"emote_state\":\"wave\",\"offset_x\":1,\"offset_y\":0,\"offset_z\":1";
        // The tiny flag makes the spawned fox a baby, which is checked further down.
        heartbeat(bob, here, pipBeat + ",\"tiny\":true");
        assertTrue(TestGame.tickUntil(() -> named("Pip") != null, 12000), "Bob's pet spawned");
        assertEquals(1, remote.getTrackedCount());
        assertNull(named("Smudge"));
        Entity pip = named("Pip");
        assertTrue(RemotePetManager.isRemotePet((net.minecraft.world.entity.LivingEntity) pip));
        assertNotNull(RemotePetManager.getCosmeticsFor((net.minecraft.world.entity.LivingEntity) pip).getAll().values()
                .stream().filter(c -> c.id().equals("top_hat")).findFirst().orElse(null));
        // The reply to an empty heartbeat lists the others on the server, and the local player's
        // name in it shows that the player's own heartbeats reach the backend.
        assertTrue(heartbeat(bob, here, "").contains("\"player_name\":\"Tester\""), "Bob sees this player's pet");

        // Bob turns tiny off and keeps the fox: the same entity grows up.
        assertTrue(((net.minecraft.world.entity.AgeableMob) pip).isBaby());
        heartbeat(bob, here, pipBeat);
        assertTrue(TestGame.tickUntil(() -> !((net.minecraft.world.entity.AgeableMob) pip).isBaby(), 12000), "grown up");
        // The same entity is still found, so turning tiny off updated the pet rather than
        // replacing it.
        assertSame(pip, named("Pip"));

        // Bob and Carol stop reporting: after three heartbeats without them the pet leaves.
        call("DELETE", "/presence/heartbeat?server_hash=" + here, bob, null);
        call("DELETE", "/presence/heartbeat?server_hash=" + here, carol, null);
        assertTrue(TestGame.tickUntil(() -> remote.getTrackedCount() == 0, 25000), "Bob's pet left");
        assertTrue(pip.isRemoved());

        // Leaving stops presence; the next server is reported under its own hash.
        TestGame.run("leave", "world server Play.Other.Test:25565");
        assertTrue(TestGame.tickUntil(() -> {
            // A failed request counts as not yet, so the wait keeps polling instead of throwing.
            try { return !heartbeat(bob, here, "").contains("Tester"); } catch (Exception e) { return false; }
        }, 20000), "gone from the server left");
        TestGame.run("join");
        // The expected hash is taken from a lowercased, shortened form of the joined address
        // without its port, so this check pins down the mod's canonical form.
        String other = hash("other.test");
        assertTrue(TestGame.tickUntil(() -> {
            try { return heartbeat(bob, other, "").contains("\"player_name\":\"Tester\""); } catch (Exception e) { return false; }
        }, 20000), "reported on the new server");
        // The list for the old server no longer holds the player.
        assertFalse(heartbeat(bob, here, "").contains("Tester"));
        // The world's server address is set back for the tests that follow.
        TestGame.run("world server play.example.net");
    }
}
