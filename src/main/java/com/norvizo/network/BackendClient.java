/*
 * Talks to the pet backend over HTTP for the signed-in Minecraft player and keeps the bearer token
 * the backend issues. authenticateWithMojang chains three async requests: a backend challenge
 * yields a server id, the player's session token joins that id on Mojang's session server, and the
 * backend then checks the join by username and returns a token stored in authToken. The chat, sync
 * and shop calls read that token and the authenticated flag, and return canned results until an
 * auth path or setAuthToken has run. Each public async call resolves its future with a fallback
 * value on HTTP errors and exceptions rather than completing it exceptionally.
 */
package com.norvizo.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

/**
 * Manages authentication via Mojang session + communication with the backend.
 * Uses the player's existing Minecraft identity (no passwords).
 */
public class BackendClient {

    /**
     * Base URL that every request path is appended to by plain concatenation; since the paths
     * start with a slash, a base set through setApiUrl should not end with one.
     */
    private static final String DEFAULT_API_URL = "https://api.backend.example/api/v1";
    /**
     * Read once at class load from the norvizo.sessionUrl system property, falling back to
     * Mojang's public join endpoint; setting the property after this class is loaded has no
     * effect.
     */
    private static final String MOJANG_JOIN_URL = System.getProperty("norvizo.sessionUrl", "https://sessionserver.mojang.com/session/minecraft/join");

    /**
     * One client shared by every request here; it sets only the 10-second connect timeout, and
     * each request adds its own overall timeout.
     */
    private final HttpClient httpClient;
    private static final Gson GSON = new Gson();

    private String apiUrl;
    /**
     * Sent as the Bearer header on chat, sync, shop and generic POST requests; written by
     * verifyWithBackend, login and setAuthToken.
     */
    private String authToken;
    /**
     * Set together with authToken on a successful auth, but a 401 from the chat endpoint clears
     * only this flag and leaves the token in place.
     */
    private boolean authenticated = false;

    // Chat history kept in-session (not persisted); replies are added on the HTTP client thread
    private final List<ChatMessage> chatHistory = new CopyOnWriteArrayList<>();
    /**
     * Trimming happens when a user message is added, so each chat request carries at most 20
     * entries; the assistant reply appended afterwards can leave 21 until the next send trims
     * again.
     */
    private static final int MAX_HISTORY = 20;

    public BackendClient() {
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build();
        this.apiUrl = DEFAULT_API_URL;
    }

    // ─── Authentication ─────────────────────────────────────────

    /**
     * Auto-authenticate using the player's Mojang session.
     * Flow: get challenge → join Mojang → verify with backend → receive JWT.
     */
    public CompletableFuture<Boolean> authenticateWithMojang() {
        User session = Minecraft.getInstance().getUser();
        // Without a usable session token no request is made and the future is already complete
        // with false.
        if (session == null || session.getAccessToken() == null || session.getAccessToken().isEmpty()) {
            Norvizo.LOGGER.warn("No Minecraft session available — cannot authenticate");
            return CompletableFuture.completedFuture(false);
        }

        String accessToken = session.getAccessToken();
        // The profile UUID is sent without dashes, so its 36-character form becomes 32 hex digits;
        // a missing profile id sends an empty string.
        String uuid = session.getProfileId() != null ? session.getProfileId().toString().replace("-", "") : "";
        String username = session.getName();

        Norvizo.LOGGER.info("Starting Mojang session auth for: {}", username);

        // Step 1: Get challenge from backend
        return requestChallenge()
                .thenCompose(serverId -> {
                    // requestChallenge maps both a non-200 reply and a transport error to null, so
                    // this one check covers every challenge failure.
                    if (serverId == null) {
                        Norvizo.LOGGER.warn("Failed to get auth challenge from backend");
                        return CompletableFuture.completedFuture(false);
                    }
                    // Step 2: Join Mojang session server
                    return joinMojangSession(accessToken, uuid, serverId)
                            .thenCompose(joined -> {
                                if (!joined) {
                                    Norvizo.LOGGER.warn("Mojang session join failed");
                                    return CompletableFuture.completedFuture(false);
                                }
                                // Step 3: Verify with the backend
                                return verifyWithBackend(username, serverId);
                            });
                })
                .exceptionally(ex -> {
                    // Each helper already swallows its own errors, so this mainly catches anything
                    // thrown inside the compose lambdas themselves.
                    Norvizo.LOGGER.warn("Mojang session auth failed: {}", ex.getMessage());
                    return false;
                });
    }

    /**
     * Asks the backend for a fresh server id with an empty POST; the returned future yields that
     * id, or null on any failure.
     */
    private CompletableFuture<String> requestChallenge() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/auth/begin"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.noBody())
                .timeout(Duration.ofSeconds(10))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                        // A 200 body without server_id makes this throw, and the exceptionally
                        // stage below turns that into null as well.
                        return json.get("server_id").getAsString();
                    }
                    Norvizo.LOGGER.warn("Challenge request failed: {} {}", response.statusCode(), response.body());
                    return null;
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("Challenge request error: {}", ex.getMessage());
                    return null;
                });
    }

    /**
     * Posts the player's session token, dashless UUID and the challenge server id to the session
     * server, which is what lets the backend later confirm the join by username.
     */
    private CompletableFuture<Boolean> joinMojangSession(String accessToken, String uuid, String serverId) {
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", accessToken);
        body.addProperty("selectedProfile", uuid);
        body.addProperty("serverId", serverId);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(MOJANG_JOIN_URL))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .timeout(Duration.ofSeconds(10))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Both 204 and 200 count as a successful join; any other status is logged with
                    // its body and yields false.
                    if (response.statusCode() == 204 || response.statusCode() == 200) {
                        Norvizo.LOGGER.info("Mojang session join successful");
                        return true;
                    }
                    Norvizo.LOGGER.warn("Mojang join failed: {} {}", response.statusCode(), response.body());
                    return false;
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("Mojang join request error: {}", ex.getMessage());
                    return false;
                });
    }

    /**
     * Asks the backend to confirm the join for this username and server id; on success it stores
     * the returned token and marks the client authenticated.
     */
    private CompletableFuture<Boolean> verifyWithBackend(String username, String serverId) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("server_id", serverId);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/auth/verify"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .timeout(Duration.ofSeconds(30))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        try {
                            JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                            // If access_token is missing or the body isn't JSON, the catch below
                            // logs it and false is returned with the previous token and flag
                            // unchanged; the token is stored before the flag is raised.
                            authToken = json.get("access_token").getAsString();
                            authenticated = true;
                            Norvizo.LOGGER.info("Backend auth successful — JWT received");
                            return true;
                        } catch (Exception e) {
                            Norvizo.LOGGER.warn("Failed to parse verify response", e);
                        }
                    } else {
                        Norvizo.LOGGER.warn("Backend verify failed: {} {}", response.statusCode(), response.body());
                    }
                    return false;
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("Backend verify request error: {}", ex.getMessage());
                    return false;
                });
    }

    /**
     * Legacy username/password login.
     * Prefer authenticateWithMojang().
     */
    @Deprecated
    public CompletableFuture<Boolean> login(String username, String password) {
        // Sends the username and password in the JSON body and, on a 200 with access_token, stores
        // the token exactly as verifyWithBackend does.
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_username", username);
        body.addProperty("password", password);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .timeout(Duration.ofSeconds(15))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        try {
                            JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                            authToken = json.get("access_token").getAsString();
                            authenticated = true;
                            Norvizo.LOGGER.info("Backend login successful");
                            return true;
                        } catch (Exception e) {
                            Norvizo.LOGGER.warn("Failed to parse login response", e);
                        }
                    } else {
                        Norvizo.LOGGER.warn("Backend login failed: {} {}", response.statusCode(), response.body());
                    }
                    return false;
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("Backend login request failed: {}", ex.getMessage());
                    return false;
                });
    }

    // ─── Chat ──────────────────────────────────────────────────

    /**
     * Send a chat message to the pet's AI brain via the server.
     *
     * @param message  The player's chat message
     * @param petName  Name of the pet
     * @param petType  Type of the pet
     * @param mood     Current mood
     * @return The pet's AI response, or a fallback message on error
     */
    public CompletableFuture<String> sendChatMessage(String message, String petName, String petType, String mood) {
        // Unauthenticated calls get an in-character reply and leave the history untouched.
        if (!authenticated || authToken == null) {
            return CompletableFuture.completedFuture("*yawns* Connect to the backend first...");
        }

        // Add user message to local history
        chatHistory.add(new ChatMessage("user", message));
        // Drops the oldest entries first until at most MAX_HISTORY remain.
        while (chatHistory.size() > MAX_HISTORY) {
            chatHistory.remove(0);
        }

        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("pet_name", petName);
        body.addProperty("pet_type", petType);
        body.addProperty("mood", mood);

        // Attach recent history
        JsonArray historyArray = new JsonArray();
        // The history already holds the message added above, so the current message goes out both
        // as "message" and as the last history entry.
        for (ChatMessage msg : chatHistory) {
            JsonObject msgObj = new JsonObject();
            msgObj.addProperty("role", msg.role());
            msgObj.addProperty("content", msg.content());
            historyArray.add(msgObj);
        }
        body.add("history", historyArray);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/chat"))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + authToken)
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .timeout(Duration.ofSeconds(20))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        try {
                            JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                            String reply = json.get("response").getAsString();
                            // Runs on the HTTP client thread; the copy-on-write list lets this add
                            // race safely with reads and sends from other threads.
                            chatHistory.add(new ChatMessage("assistant", reply));
                            return reply;
                        } catch (Exception e) {
                            Norvizo.LOGGER.warn("Failed to parse chat response", e);
                        }
                    } else if (response.statusCode() == 401) {
                        // Later chat, sync and shop calls stop at their guard until an auth path
                        // or setAuthToken raises the flag again.
                        authenticated = false;
                        return "*stretches* My connection timed out...";
                    } else {
                        Norvizo.LOGGER.warn("Chat API returned {}: {}", response.statusCode(), response.body());
                    }
                    // Reached by a 200 whose body lacks "response" or fails to parse, and by any
                    // status other than 200 or 401.
                    return "*tilts head* Something went wrong...";
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("Chat request failed: {}", ex.getMessage());
                    return "*looks confused* I can't reach the cloud right now...";
                });
    }

    // ─── Sync ──────────────────────────────────────────────────

    /**
     * Sync local pet state to the server.
     */
    public CompletableFuture<Void> syncPetState(JsonObject petState) {
        // Skipped without a request when not authenticated; the future is already complete.
        if (!authenticated || authToken == null) {
            return CompletableFuture.completedFuture(null);
        }

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/norvizo/state"))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + authToken)
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(petState)))
                .timeout(Duration.ofSeconds(10))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    // Only the status is logged on failure; the response body is never read, and
                    // callers can't tell success from failure.
                    if (response.statusCode() != 200) {
                        Norvizo.LOGGER.warn("State sync failed: {}", response.statusCode());
                    }
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("State sync request failed: {}", ex.getMessage());
                    return null;
                });
    }

    // ─── Shop ──────────────────────────────────────────────────

    /**
     * Result of a slot-unlock shop action.
     */
    public record UnlockResult(boolean success, String message) {}

    /**
     * Unlock the next Petling slot on the backend.
     */
    public CompletableFuture<UnlockResult> unlockSlot() {
        // Fails at once with a message, without a request, when no token is held.
        if (!authenticated || authToken == null) {
            return CompletableFuture.completedFuture(
                    new UnlockResult(false, "Not authenticated"));
        }

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/shop/unlock-slot"))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + authToken)
                .POST(HttpRequest.BodyPublishers.noBody())
                .timeout(Duration.ofSeconds(10))
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    try {
                        // The body is parsed before the status is checked, so an empty or non-JSON
                        // body on any status ends in the catch with "Failed to parse response".
                        JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                        if (response.statusCode() == 200) {
                            String msg = json.has("message")
                                    ? json.get("message").getAsString()
                                    : "Slot unlocked!";
                            return new UnlockResult(true, msg);
                        } else {
                            // Any status other than 200 counts as failure, reporting the server's
                            // "detail" text or the default when it has none.
                            String detail = json.has("detail")
                                    ? json.get("detail").getAsString()
                                    : "Not enough treats";
                            return new UnlockResult(false, detail);
                        }
                    } catch (Exception e) {
                        return new UnlockResult(false, "Failed to parse response");
                    }
                })
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("Unlock slot request failed: {}", ex.getMessage());
                    return new UnlockResult(false, "Connection error");
                });
    }

    // ─── Generic JSON POST ─────────────────────────────────────

    /** Status and body of a request; status 0 means the request never got a response. */
    public record JsonResult(int status, String body) {}

    /**
     * POST a JSON body to apiUrl + path with the auth token. Never completes exceptionally: a
     * network error gives status 0 and an empty body.
     */
    public CompletableFuture<JsonResult> postJsonForResponse(String path, JsonObject body) {
        // Unlike the other calls this one does not check authenticated, and the token goes into
        // the header as it is.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + path))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + authToken)
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .timeout(Duration.ofSeconds(15))
                .build();

        // Every HTTP status, including 4xx and 5xx, comes back as a JsonResult with its body; only
        // a transport error gives status 0.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> new JsonResult(response.statusCode(), response.body()))
                .exceptionally(ex -> {
                    Norvizo.LOGGER.warn("POST {} failed: {}", path, ex.getMessage());
                    return new JsonResult(0, "");
                });
    }

    // ─── Status ────────────────────────────────────────────────

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String url) {
        this.apiUrl = url;
    }

    public void setAuthToken(String token) {
        this.authToken = token;
        // A null or empty token leaves the client unauthenticated, for example setAuthToken("")
        // gives false.
        this.authenticated = token != null && !token.isEmpty();
    }

    public String getAuthToken() {
        return authToken;
    }

    public List<ChatMessage> getChatHistory() {
        // Returns the live list itself, so the caller sees later additions and clearChatHistory;
        // iterating it works on a snapshot and never conflicts with concurrent adds.
        return chatHistory;
    }

    public void clearChatHistory() {
        chatHistory.clear();
    }

    /**
     * Role is "user" for player messages and "assistant" for backend replies, as created in
     * sendChatMessage.
     */
    public record ChatMessage(String role, String content) {}
}
