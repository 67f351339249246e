/*
 * Runs a background loop that posts this player's pet state to the backend's presence endpoint
 * every five seconds and passes the returned list of nearby pets to RemotePetManager on the client
 * thread. start computes a server hash and schedules heartbeat on a single daemon thread, and stop
 * cancels the loop, sends a DELETE for the same hash and despawns every remote pet. The server
 * hash groups players who share a server, and the volatile running flag links the game thread and
 * the executor thread. Parsing is lenient: a bad entry is dropped, and the rest are still used.
 */
package com.norvizo.multiplayer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norvizo.Norvizo;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.emotes.EmotePlayer;
import com.norvizo.emotes.PetEmote;
import com.norvizo.network.BackendClient;
import com.norvizo.registry.PetType;
import com.norvizo.spawn.PetSpawnHandler;
import com.norvizo.state.PetStateManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.LivingEntity;

/**
 * Manages the heartbeat-based presence system for multiplayer pet visibility.
 * Periodically sends the player's pet position to the backend and spawns/updates
 * remote pet entities for other players on the same server.
 */
public class PetPresenceManager {

    private static final Gson GSON = new Gson();
    /**
     * Period between the starts of heartbeats; the first run happens after a fixed 1000 ms delay.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 5000;

    private final HttpClient httpClient;
    private final RemotePetManager remotePetManager;

    /**
     * Created anew by each start and set to null by stop.
     */
    private ScheduledExecutorService executor;
    /**
     * Holds a 64-character hex digest, the literal "singleplayer", or the raw address if hashing
     * threw; heartbeat and sendDespawn both read it.
     */
    private String serverHash;
    /**
     * Volatile because stop writes it on the caller's thread and heartbeat reads it on the
     * executor thread; tick also checks it.
     */
    private volatile boolean running = false;

    public PetPresenceManager() {
        // This connect timeout applies to every request; each request also sets its own overall
        // timeout.
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .build();
        this.remotePetManager = new RemotePetManager();
    }

    /**
     * Start the heartbeat system.
     */
    public void start() {
        // Without this guard, a second start would create a second executor and double the
        // heartbeats.
        if (running) return;

        serverHash = computeServerHash();
        running = true;

        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Norvizo-Presence");
            t.setDaemon(true);
            return t;
        });

        // Fixed-rate scheduling cancels all later runs if one run throws, so heartbeat catches
        // every exception; a slow run delays the next one instead of overlapping it.
        executor.scheduleAtFixedRate(this::heartbeat, 1000, HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);
        // Math.min keeps substring in range for short values such as "singleplayer", which is 12
        // characters against the 64 of a digest.
        Norvizo.LOGGER.info("Pet presence started (server hash: {}, isSingleplayer: {})",
                serverHash.substring(0, Math.min(16, serverHash.length())), "singleplayer".equals(serverHash));
    }

    /**
     * Stop the heartbeat system and clean up.
     */
    public void stop() {
        // Cleared first so that heartbeat and tick turn into no-ops right away.
        running = false;

        if (executor != null) {
            // shutdownNow also interrupts a heartbeat that is running at that moment.
            executor.shutdownNow();
            // serverHash is left in place on purpose, so the despawn below can name the same
            // server.
            executor = null;
        }

        // Send a final despawn request
        sendDespawn();

        // Despawn all remote pets (must run on main thread for entity removal)
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            // The despawn is queued onto the client thread, not run inline, so it runs there
            // whichever thread called stop.
            mc.execute(remotePetManager::despawnAll);
        }

        Norvizo.LOGGER.info("Pet presence stopped");
    }

    /**
     * Tick the remote pet entities.
     */
    public void tick() {
        // Remote pets are not ticked while stopped, even before the queued despawnAll runs.
        if (!running) return;
        remotePetManager.tick();
    }

    /**
     * Get the remote pet manager.
     */
    public RemotePetManager getRemotePetManager() {
        return remotePetManager;
    }

    /**
     * Send a heartbeat to the backend and process nearby pets.
     * Runs on the presence executor thread.
     */
    private void heartbeat() {
        // Catches everything, because an exception escaping this method would end the fixed-rate
        // schedule for good.
        try {
            if (!running) return;

            // In singleplayer, re-compute the server hash so that joining a multiplayer
            // server mid-session picks up the real server address instead of staying "singleplayer"
            if ("singleplayer".equals(serverHash)) {
                serverHash = computeServerHash();
            }

            Norvizo mod = Norvizo.getInstance();
            BackendClient backendClient = mod.getBackendClient();

            // Before authentication, nothing at all is sent, not even the clearing payload.
            if (!backendClient.isAuthenticated()) return;

            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) return;

            PetSpawnHandler spawnHandler = mod.getSpawnHandler();
            LivingEntity petEntity = spawnHandler.getPetEntity();
            PetStateManager stateManager = mod.getStateManager();
            NorvizoConfig config = mod.getConfig();
            PetType petType = stateManager.getPetType();

            // Build heartbeat payload
            JsonObject payload = new JsonObject();
            payload.addProperty("server_hash", serverHash);

            // Both the entity and its type must be present; otherwise the payload holds only
            // server_hash and a null pet_type_id.
            if (petEntity != null && petType != null) {
                // Compute pet position as offset from player
                double offsetX = petEntity.getX() - player.getX();
                double offsetY = petEntity.getY() - player.getY();
                double offsetZ = petEntity.getZ() - player.getZ();

                // Build equipped cosmetics map (cosmetic type name -> item id)
                EquippedCosmetics equipped = stateManager.getEquippedCosmetics();
                Map<String, String> cosmeticMap = new HashMap<>();
                for (var entry : equipped.getAll().entrySet()) {
                    // The key is the cosmetic type's name() and the value is the item's id(), so
                    // the backend gets plain string pairs.
                    cosmeticMap.put(entry.getKey().name(), entry.getValue().id());
                }

                payload.addProperty("pet_type_id", petType.getId());
                payload.addProperty("pet_name", config.getPetName());
                payload.addProperty("variant_id", stateManager.getVariantId());
                payload.addProperty("tint_color", stateManager.getTintColor());
                payload.addProperty("tiny", config.isBabyMode());
                payload.add("equipped_cosmetics", GSON.toJsonTree(cosmeticMap));

                // Include user cosmetic position/rotation/scale overrides
                Map<String, Map<String, float[]>> cosmeticOffsets = config.getCosmeticOffsets();
                // Left out entirely when there are no overrides; receivers then leave
                // cosmeticOffsets null.
                if (cosmeticOffsets != null && !cosmeticOffsets.isEmpty()) {
                    payload.add("cosmetic_offsets", GSON.toJsonTree(cosmeticOffsets));
                }

                // Include current emote state (null if not in emote)
                PetEmote currentEmote = EmotePlayer.getCurrentEmote();
                if (currentEmote != null) {
                    payload.addProperty("emote_state", currentEmote.id());
                } else {
                    // Sent as an explicit JSON null rather than left out, so emote_state is
                    // present whenever a pet is.
                    payload.add("emote_state", JsonNull.INSTANCE);
                }

                // Sent as doubles; parsePresences reads these fields back as floats.
                payload.addProperty("offset_x", offsetX);
                payload.addProperty("offset_y", offsetY);
                payload.addProperty("offset_z", offsetZ);
            } else {
                // No active pet - clear presence
                payload.add("pet_type_id", JsonNull.INSTANCE);
            }

            // Send heartbeat
            String apiUrl = backendClient.getApiUrl();
            String token = backendClient.getAuthToken();

            // Each heartbeat authenticates with the current bearer token and gives up after 5
            // seconds.
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(apiUrl + "/presence/heartbeat"))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + token)
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload)))
                    .timeout(Duration.ofSeconds(5))
                    .build();

            // A blocking call; it runs on the presence thread, so the client thread never waits on
            // the network.
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

            // Other status codes are ignored, so remote pets keep their last state until a later
            // success.
            if (response.statusCode() == 200) {
                JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                // A missing "nearby" key gives null here, which parsePresences turns into an empty
                // list.
                JsonArray nearby = json.getAsJsonArray("nearby");

                // Parse and pass to RemotePetManager (on main thread for entity operations)
                List<PetPresenceData> presences = parsePresences(nearby);
                // Entity changes happen on the client thread, so the update is queued instead of
                // run here; it is dropped if a stop ran meanwhile, as stop's despawn comes first.
                Minecraft.getInstance().execute(() -> {
                    if (running) remotePetManager.updateFromPresences(presences);
                });
            }

        } catch (Exception e) {
            // Logged at debug only; the next scheduled run simply tries again.
            Norvizo.LOGGER.debug("Presence heartbeat failed: {}", e.getMessage());
        }
    }

    /**
     * Send a despawn request to the backend (best-effort, async).
     */
    private void sendDespawn() {
        try {
            Norvizo mod = Norvizo.getInstance();
            BackendClient backendClient = mod.getBackendClient();

            // Sends nothing if the client is not authenticated or start never set a hash.
            if (!backendClient.isAuthenticated() || serverHash == null) return;

            String apiUrl = backendClient.getApiUrl();
            String token = backendClient.getAuthToken();

            // The hash goes in the query string and the request has no body; its 3-second timeout
            // is shorter than a heartbeat's.
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(apiUrl + "/presence/heartbeat?server_hash=" + serverHash))
                    .header("Authorization", "Bearer " + token)
                    .DELETE()
                    .timeout(Duration.ofSeconds(3))
                    .build();

            // Fire and forget - don't block on despawn
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding());

        } catch (Exception e) {
            // Best-effort - ignore errors
        }
    }

    /**
     * Parse the nearby array from the presence/heartbeat response.
     */
    private List<PetPresenceData> parsePresences(JsonArray nearby) {
        // A null array gives an empty list, not null, so callers can always iterate.
        List<PetPresenceData> result = new ArrayList<>();
        if (nearby == null) return result;

        for (JsonElement elem : nearby) {
            // Each entry is parsed in its own try, so one malformed entry is skipped and the rest
            // are kept.
            try {
                JsonObject obj = elem.getAsJsonObject();
                PetPresenceData data = new PetPresenceData();

                // player_uuid, pet_type_id, pet_name and the three offsets are required; if one is
                // missing, get returns null, the call throws, and the entry is skipped.
                data.playerUuid = UUID.fromString(obj.get("player_uuid").getAsString());
                // Optional fields fall back to defaults: empty name, null variant, tint 0, tiny
                // false.
                data.playerName = obj.has("player_name") ? obj.get("player_name").getAsString() : "";
                data.petTypeId = obj.get("pet_type_id").getAsString();
                data.petName = obj.get("pet_name").getAsString();
                // An absent key and an explicit JSON null both become null.
                data.variantId = obj.has("variant_id") && !obj.get("variant_id").isJsonNull()
                        ? obj.get("variant_id").getAsString() : null;
                data.tintColor = obj.has("tint_color") ? obj.get("tint_color").getAsInt() : 0;
                data.tiny = obj.has("tiny") && obj.get("tiny").getAsBoolean();
                data.offsetX = obj.get("offset_x").getAsFloat();
                data.offsetY = obj.get("offset_y").getAsFloat();
                data.offsetZ = obj.get("offset_z").getAsFloat();

                // Parse equipped cosmetics
                if (obj.has("equipped_cosmetics") && obj.get("equipped_cosmetics").isJsonObject()) {
                    JsonObject cosmeticObj = obj.getAsJsonObject("equipped_cosmetics");
                    for (Map.Entry<String, JsonElement> entry : cosmeticObj.entrySet()) {
                        // Every value must be a JSON string; any other value throws and drops the
                        // whole entry.
                        data.equippedCosmetics.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }

                data.emoteState = obj.has("emote_state") && !obj.get("emote_state").isJsonNull()
                        ? obj.get("emote_state").getAsString() : null;

                // Parse cosmetic offsets
                if (obj.has("cosmetic_offsets") && obj.get("cosmetic_offsets").isJsonObject()) {
                    // The anonymous TypeToken keeps the nested generic type, so Gson builds maps
                    // whose leaf values are float arrays.
                    data.cosmeticOffsets = GSON.fromJson(obj.get("cosmetic_offsets"),
                            new TypeToken<Map<String, Map<String, float[]>>>() {}.getType());
                }

                result.add(data);
            } catch (Exception e) {
                Norvizo.LOGGER.debug("Failed to parse presence: {}", e.getMessage());
            }
        }

        return result;
    }

    /**
     * Compute a server identification hash.
     * For multiplayer servers, uses the server address.
     * For singleplayer, returns "singleplayer".
     */
    private String computeServerHash() {
        // Tries three sources in order: the current server's address, the connection's server
        // data, then the socket's remote address. If none is usable, or any step throws, the
        // result is "singleplayer".
        try {
            // First check the current ServerData
            ServerData serverData =
                Minecraft.getInstance().getCurrentServer();

            if (serverData != null && serverData.ip != null && !serverData.ip.isEmpty()) {
                return hashString(serverData.ip);
            }

            var connection = Minecraft.getInstance().getConnection();
            if (connection == null) {
                // A missing connection is treated as singleplayer; heartbeat recomputes the hash
                // on each run while in this state.
                return "singleplayer";
            }

            // Try ServerData from connection
            ServerData connServerData = connection.getServerData();
            if (connServerData != null && connServerData.ip != null && !connServerData.ip.isEmpty()) {
                return hashString(connServerData.ip);
            }

            // Fall back to connection address
            Connection netManager = connection.getConnection();
            if (netManager == null || netManager.getRemoteAddress() == null) {
                return "singleplayer";
            }

            // Used only when neither ServerData has an address; the socket address's string form
            // is canonicalized and hashed like a typed address.
            return hashString(netManager.getRemoteAddress().toString());

        } catch (Exception e) {
            Norvizo.LOGGER.debug("Failed to compute server hash: {}", e.getMessage());
            return "singleplayer";
        }
    }

    /**
     * SHA-256 over the UTF-8 bytes of the canonical address, giving 32 bytes and 64 lowercase hex
     * characters. If hashing throws, the raw input is returned without canonicalization.
     */
    private String hashString(String input) {
        try {
            // Canonicalize the server address so that equivalent addresses
            // (e.g. "Mc.example" vs "mc.example:25565") produce the same hash.
            String canonical = canonicalizeServerAddress(input);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(canonical.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two digits, e.g. 10 becomes "0a", and a negative byte
                // such as -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            // Only the first 8 hex characters of the digest are logged.
            Norvizo.LOGGER.debug("Server hash input: '{}' (canonical: '{}') -> {}",
                    input, canonical, hex.substring(0, 8));
            return hex.toString();
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Canonicalize a Minecraft server address for consistent hashing.
     *
     * Handles the following normalizations:
     * 1. Lowercase the entire address
     * 2. Strip the default port ":25565" (since it's the default and often omitted)
     * 3. Strip common subdomain prefixes like "play." (e.g. "play.hypixel.net" -> "hypixel.net")
     * 4. Trim whitespace
     * 5. Strip trailing slashes or path components
     *
     * This ensures that "Mc.example", "mc.example:25565", and
     * "Mc.example:25565/" all hash identically.
     */
    static String canonicalizeServerAddress(String raw) {
        // Null becomes the empty string, which is then hashed like any other address.
        if (raw == null) return "";

        // Lowercasing and trimming come first, so the later prefix and suffix checks see a
        // normalized string.
        String s = raw.toLowerCase().trim();

        // A socket address string such as "/1.2.3.4:25566" starts with a slash: it holds no path
        if (s.startsWith("/")) s = s.substring(1);

        // Strip trailing path component (e.g. "server.net/lobby" -> "server.net")
        int slash = s.indexOf('/');
        if (slash >= 0) {
            // Everything from the first slash on is dropped, so this must run before the port
            // check, which looks only at the end.
            s = s.substring(0, slash);
        }

        // Strip common subdomain prefixes that are purely cosmetic
        if (s.startsWith("play.")) {
            // 5 is the length of "play."; the prefix is removed once and only at the very start.
            s = s.substring(5);
        }

        // Strip default Minecraft port
        if (s.endsWith(":25565")) {
            // 6 is the length of ":25565"; only this exact suffix is removed, so
            // "server.net:25566" stays distinct from "server.net".
            s = s.substring(0, s.length() - 6);
        }

        // Worked trace: " Play.Server.net:25565/lobby" becomes "play.server.net:25565/lobby", then
        // "play.server.net:25565", then "server.net:25565", then "server.net".
        return s;
    }
}
