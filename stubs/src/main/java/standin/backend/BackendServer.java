/*
 * Stand-in backend replacement: a small loopback HTTP server doing the real work for every call the
 * mod makes (paths, fields and status codes taken from the mod's callers), with in-memory accounts.
 *
 * Play reward rule (POST /games/events): every newly accepted event earns 1 treat, except
 * "level_up" and "advancement", which earn 5. An event id already accepted earns nothing.
 *
 * Sign-in prints the account's web link code to stdout:
 *   [backend] link code for <username> (<uuid>): <CODE>
 *
 * Usage: java standin.backend.BackendServer <port>   (serves on 127.0.0.1 only)
 * Catalogue: classpath resource /catalog_cache.json, else the file named by -Dnorvizo.catalogFile.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class BackendServer {

    static final long SSE_HEARTBEAT_MS = 15_000;
    static final long PRESENCE_TTL_MS = 15_000; // three 5 s heartbeats
    /** The mod's own version, as in BuildInfo.VERSION ("0.6.0-26.1.2-neoforge"). */
    static final String MOD_VERSION = "0.6.0", MC_VERSION = "26.1.2";
    private static final String STOP = "\u0000stop";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject catalog;

    // All state below is guarded by "this".
    private final Map<String, Account> accounts = new HashMap<>();   // profile uuid (no dashes) -> account
    private final Map<String, Account> tokens = new HashMap<>();     // access token -> account
    private final Map<String, Account> linkCodes = new HashMap<>();  // link code -> account
    private final Set<String> challenges = new HashSet<>();          // server ids from /auth/begin
    private final Map<String, String> joins = new HashMap<>();       // serverId -> profile, from the session join
    private final Map<String, Map<Account, Presence>> presence = new HashMap<>(); // server_hash -> reports
    private final List<Stream> streams = new CopyOnWriteArrayList<>();

    static final class Account {
        final String uuid;
        String username;
        int treats;
        int unlockedSlots = ShopTables.FREE_SLOTS;
        final Set<String> owned = new LinkedHashSet<>();
        final Set<String> seenEvents = new HashSet<>();
        String syncBody; // null until the first PUT
        Account(String uuid) { this.uuid = uuid; }
    }

    record Presence(JsonObject report, long at) {}

    record Stream(Account account, String token, BlockingQueue<String> queue) {}

    private BackendServer(int port) throws IOException {
        catalog = loadCatalog();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        for (Stream s : streams) s.queue.offer(STOP);
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer server = start(port);
        System.out.println("[backend] listening on " + server.baseUrl()
                + " (apiUrl " + server.baseUrl() + ", -Dnorvizo.sessionUrl=" + server.baseUrl()
                + "/session/minecraft/join, -Dnorvizo.modrinthUrl=" + server.baseUrl() + "/v2)");
    }

    // ─── Plumbing ───────────────────────────────────────────────

    private record Reply(int status, String body) {}

    private static Reply json(int status, Object body) {
        return new Reply(status, body instanceof JsonElement e ? GSON.toJson(e) : GSON.toJson(body));
    }

    private static Reply detail(int status, String detail) {
        return json(status, Map.of("detail", detail));
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/events/stream")) {
            stream(ex);
            return;
        }
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(method, path, query(ex), body, bearer(ex));
        } catch (RuntimeException e) { // malformed JSON and the like
            reply = detail(400, "Bad request: " + e.getMessage());
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.body != null) ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status, reply.status == 204 ? -1 : out.length);
        if (reply.status != 204) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject obj(String body) {
        JsonElement e = body == null || body.isBlank() ? null : JsonParser.parseString(body);
        if (e == null || !e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private synchronized Reply route(String method, String path, Map<String, String> q, String body, String token) {
        String key = method + " " + path;
        // Calls made without a backend account.
        switch (key) {
            case "POST /auth/begin": return authBegin();
            case "POST /session/minecraft/join": return sessionJoin(obj(body));
            case "POST /auth/verify": return authVerify(obj(body));
            case "GET /catalog/all": return json(200, catalog);
            case "GET /v2/project/norvizo/version": return modrinthVersions(q);
            default: break;
        }
        if (path.startsWith("/v2/project/")) return json(404, Map.of("error", "not_found", "description", "project not found"));
        boolean known = switch (path) {
            case "/auth/me", "/auth/link/verify", "/shop/wallet", "/shop/purchase", "/shop/unlock-slot",
                    "/cosmetics/owned", "/norvizo/sync", "/presence/heartbeat", "/games/events", "/chat" -> true;
            default -> false;
        };
        if (!known) return detail(404, "Not Found");
        Account acc = token == null ? null : tokens.get(token);
        if (acc == null) return detail(401, "Not authenticated");
        switch (key) {
            case "GET /auth/me": return json(200, Map.of("uuid", acc.uuid, "username", acc.username, "treats", acc.treats));
            case "POST /auth/link/verify": return linkVerify(acc, obj(body), "true".equals(q.get("confirm")));
            case "GET /shop/wallet": return json(200, Map.of("treats", acc.treats));
            case "POST /shop/purchase": return purchase(acc, obj(body));
            case "POST /shop/unlock-slot": return unlockSlot(acc);
            case "GET /cosmetics/owned": return owned(acc);
            case "GET /norvizo/sync": return new Reply(200, acc.syncBody == null ? "null" : acc.syncBody);
            case "PUT /norvizo/sync": return syncPut(acc, token, obj(body));
            case "POST /presence/heartbeat": return heartbeat(acc, obj(body));
            case "DELETE /presence/heartbeat": return presenceDelete(acc, q.get("server_hash"));
            case "POST /games/events": return gameEvents(acc, obj(body));
            case "POST /chat": return chat(acc, obj(body));
            default: return detail(405, "Method Not Allowed");
        }
    }

    // ─── Sign-in ────────────────────────────────────────────────

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Reply authBegin() {
        String serverId = randomHex(10);
        challenges.add(serverId);
        return json(200, Map.of("server_id", serverId));
    }

    /** The session server's part: records who joined which server id. */
    private Reply sessionJoin(JsonObject b) {
        String accessToken = str(b, "accessToken"), profile = str(b, "selectedProfile"), serverId = str(b, "serverId");
        if (accessToken == null || accessToken.isEmpty() || profile == null || !profile.matches("[0-9a-fA-F]{32}")
                || serverId == null || serverId.isEmpty()) {
            return json(403, Map.of("error", "ForbiddenOperationException", "errorMessage", "Invalid token."));
        }
        joins.put(serverId, profile.toLowerCase());
        return new Reply(204, null);
    }

    private Reply authVerify(JsonObject b) {
        String username = str(b, "username"), serverId = str(b, "server_id");
        String profile = serverId == null ? null : joins.get(serverId);
        if (username == null || username.isEmpty() || profile == null || !challenges.contains(serverId)) {
            return detail(401, "Session not verified");
        }
        challenges.remove(serverId);
        joins.remove(serverId);
        Account acc = accounts.computeIfAbsent(profile, Account::new);
        acc.username = username;
        String token = newToken(acc);
        linkCodes.values().removeIf(a -> a == acc);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        linkCodes.put(code.toString(), acc);
        System.out.println("[backend] link code for " + username + " (" + acc.uuid + "): " + code);
        return json(200, Map.of("access_token", token, "token_type", "bearer", "uuid", acc.uuid, "username", username));
    }

    private String newToken(Account acc) {
        String token = randomHex(24);
        tokens.put(token, acc);
        return token;
    }

    /** The code a web account shows links the signed-in account to it: the caller's treats and
     *  items move to the code's account, and a token for that merged account comes back. */
    private Reply linkVerify(Account acc, JsonObject b, boolean confirm) {
        String code = str(b, "code");
        Account target = code == null ? null : linkCodes.get(code.trim().toUpperCase());
        if (target == null) return detail(400, "Invalid or expired link code");
        if (!confirm) return json(200, Map.of("valid", true, "username", target.username));
        linkCodes.remove(code.trim().toUpperCase());
        if (target != acc) {
            target.treats += acc.treats;
            acc.treats = 0;
            target.owned.addAll(acc.owned);
            target.unlockedSlots = Math.max(target.unlockedSlots, acc.unlockedSlots);
            tokens.replaceAll((t, a) -> a == acc ? target : a);
            accounts.replaceAll((u, a) -> a == acc ? target : a);
        }
        return json(200, Map.of("access_token", newToken(target), "username", target.username));
    }

    // ─── Shop ───────────────────────────────────────────────────

    private JsonObject catalogCosmetic(String id) {
        JsonElement list = catalog.get("cosmetics");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject() && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int price(JsonObject cosmetic) {
        JsonElement p = cosmetic.get("price");
        return p != null && p.isJsonPrimitive() ? p.getAsInt() : 0;
    }

    private String petTier(String petId) {
        JsonElement tiers = catalog.get("pet_tiers");
        if (tiers != null && tiers.isJsonObject() && tiers.getAsJsonObject().has(petId)) {
            return tiers.getAsJsonObject().get(petId).getAsString();
        }
        return ShopTables.PET_TIERS.get(petId);
    }

    /** Item ids as the screens send them: "unlock_<cosmetic>" / "unlock_<pet>", an emote id, a food id. */
    private Reply purchase(Account acc, JsonObject b) {
        String itemId = str(b, "item_id");
        int quantity = b.has("quantity") ? Math.max(1, b.get("quantity").getAsInt()) : 1;
        if (itemId == null) return json(400, Map.of("success", false, "message", "item_id is required"));
        String ownedId = itemId;
        Integer unitPrice = null;
        boolean consumable = false;
        if (itemId.startsWith("unlock_")) {
            ownedId = itemId.substring("unlock_".length());
            JsonObject cosmetic = catalogCosmetic(ownedId);
            if (cosmetic != null) unitPrice = price(cosmetic);
            else if (petTier(ownedId) != null) unitPrice = ShopTables.petPrice(petTier(ownedId));
        } else if (ShopTables.EMOTES.containsKey(itemId)) {
            unitPrice = ShopTables.EMOTES.get(itemId);
        } else if (ShopTables.FOOD.containsKey(itemId)) {
            unitPrice = ShopTables.FOOD.get(itemId);
            consumable = true;
        }
        // 400, not 404: ShopPurchaseHelper reads a 404 as "not enough treats".
        if (unitPrice == null) return json(400, Map.of("success", false, "message", "Unknown item: " + itemId));
        if (!consumable && acc.owned.contains(ownedId)) {
            return json(200, Map.of("success", true, "message", "Already owned", "treats", acc.treats));
        }
        int cost = unitPrice * (consumable ? quantity : 1);
        if (acc.treats < cost) {
            String msg = "Not enough treats (need " + cost + ", have " + acc.treats + ")";
            return json(402, Map.of("success", false, "message", msg, "detail", msg));
        }
        acc.treats -= cost;
        acc.owned.add(ownedId);
        return json(200, Map.of("success", true, "message", "Purchased " + ownedId + " for " + cost + " treats",
                "treats", acc.treats, "item_id", itemId));
    }

    /** The next slot costs KennelManager.getSlotCost(slot number); the server's count never trails the synced kennel's. */
    private Reply unlockSlot(Account acc) {
        if (acc.unlockedSlots >= ShopTables.SLOT_PRICES.length) return detail(400, "All kennel slots are already unlocked");
        int next = acc.unlockedSlots + 1, cost = ShopTables.slotCost(next);
        if (acc.treats < cost) return detail(402, "Not enough treats (need " + cost + ", have " + acc.treats + ")");
        acc.treats -= cost;
        acc.unlockedSlots = next;
        return json(200, Map.of("message", "Slot " + next + " unlocked! (-" + cost + " treats)",
                "treats", acc.treats, "unlocked_slots", next));
    }

    /** Bought items plus every catalogue cosmetic priced 0. */
    private Reply owned(Account acc) {
        Set<String> owned = new LinkedHashSet<>(acc.owned);
        JsonElement list = catalog.get("cosmetics");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject() && price(e.getAsJsonObject()) <= 0) owned.add(str(e.getAsJsonObject(), "id"));
            }
        }
        return json(200, Map.of("owned", owned, "tier", "free"));
    }

    // ─── Sync and event stream ──────────────────────────────────

    private Reply syncPut(Account acc, String token, JsonObject b) {
        acc.syncBody = GSON.toJson(b);
        JsonElement slots = b.get("unlockedSlots");
        if (slots != null && slots.isJsonPrimitive()) {
            acc.unlockedSlots = Math.min(ShopTables.SLOT_PRICES.length, Math.max(acc.unlockedSlots, slots.getAsInt()));
        }
        String event = "event: data_changed\ndata: " + GSON.toJson(Map.of("source", "sync")) + "\n\n";
        for (Stream s : streams) {
            if (s.account == acc && !token.equals(s.token)) s.queue.offer(event);
        }
        return json(200, Map.of("ok", true));
    }

    private void stream(HttpExchange ex) throws IOException {
        String token = bearer(ex);
        Account acc;
        synchronized (this) { acc = token == null ? null : tokens.get(token); }
        if (acc == null) {
            byte[] out = GSON.toJson(Map.of("detail", "Not authenticated")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(401, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            return;
        }
        Stream s = new Stream(acc, token, new LinkedBlockingQueue<>());
        streams.add(s);
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            String next = "event: connected\ndata: " + GSON.toJson(Map.of("uuid", acc.uuid)) + "\n\n";
            while (!STOP.equals(next)) {
                os.write(next.getBytes(StandardCharsets.UTF_8));
                os.flush();
                next = s.queue.poll(SSE_HEARTBEAT_MS, TimeUnit.MILLISECONDS);
                if (next == null) next = "event: heartbeat\ndata: {}\n\n";
            }
        } catch (IOException | InterruptedException e) {
            // client went away or server stopping
        } finally {
            streams.remove(s);
            ex.close();
        }
    }

    // ─── Presence ───────────────────────────────────────────────

    private static String dashed(String u) {
        return u.substring(0, 8) + "-" + u.substring(8, 12) + "-" + u.substring(12, 16) + "-"
                + u.substring(16, 20) + "-" + u.substring(20);
    }

    private Reply heartbeat(Account acc, JsonObject b) {
        String hash = str(b, "server_hash");
        if (hash == null || hash.isEmpty()) return detail(400, "server_hash is required");
        long now = System.currentTimeMillis();
        Map<Account, Presence> here = presence.computeIfAbsent(hash, h -> new LinkedHashMap<>());
        here.put(acc, new Presence(b, now));
        here.values().removeIf(p -> now - p.at > PRESENCE_TTL_MS);
        JsonArray nearby = new JsonArray();
        for (Map.Entry<Account, Presence> e : here.entrySet()) {
            JsonObject r = e.getValue().report;
            if (e.getKey() == acc || str(r, "pet_type_id") == null) continue;
            JsonObject out = r.deepCopy();
            out.remove("server_hash");
            out.addProperty("player_uuid", dashed(e.getKey().uuid));
            out.addProperty("player_name", e.getKey().username);
            nearby.add(out);
        }
        JsonObject reply = new JsonObject();
        reply.add("nearby", nearby);
        return json(200, reply);
    }

    private Reply presenceDelete(Account acc, String hash) {
        Map<Account, Presence> here = hash == null ? null : presence.get(hash);
        if (here != null) here.remove(acc);
        return json(200, Map.of("ok", true));
    }

    // ─── Play rewards, chat, Modrinth ───────────────────────────

    private Reply gameEvents(Account acc, JsonObject b) {
        JsonElement events = b.get("events");
        if (str(b, "game") == null || events == null || !events.isJsonArray()) {
            return detail(400, "game and events[] are required");
        }
        int accepted = 0, treats = 0;
        JsonArray rewards = new JsonArray();
        for (JsonElement e : events.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            String id = str(e.getAsJsonObject(), "id"), kind = str(e.getAsJsonObject(), "kind");
            if (id == null || kind == null || !acc.seenEvents.add(id)) continue;
            accepted++;
            int earned = kind.equals("level_up") || kind.equals("advancement") ? 5 : 1;
            treats += earned;
            JsonObject r = new JsonObject();
            r.addProperty("kind", kind);
            r.addProperty("treats", earned);
            r.addProperty("message", "+" + earned + (earned == 1 ? " treat" : " treats") + " (" + kind.replace('_', ' ') + ")");
            rewards.add(r);
        }
        acc.treats += treats;
        JsonObject reply = new JsonObject();
        reply.addProperty("accepted", accepted);
        reply.addProperty("treats", treats);
        reply.add("rewards", rewards);
        reply.addProperty("balance", acc.treats);
        return json(200, reply);
    }

    /** A plain stand-in for the pet AI: the reply echoes the message in the pet's voice. */
    private Reply chat(Account acc, JsonObject b) {
        String message = str(b, "message"), petName = str(b, "pet_name"), mood = str(b, "mood");
        if (message == null || message.isBlank()) return detail(400, "message is required");
        String name = petName == null || petName.isBlank() ? "Your pet" : petName;
        String feeling = mood == null || mood.isBlank() ? "curious" : mood.toLowerCase();
        String said = message.split("\n\\[Context:", 2)[0].trim(); // the player's words, without the mod's context block
        String tail = said.endsWith("?") ? "Hmm, let me think about that!" : "Tell me more, " + acc.username + "!";
        return json(200, Map.of("response", "*" + name + " listens, feeling " + feeling + "* You said \""
                + said + "\"? " + tail));
    }

    /** Two releases around the mod's version, for each loader, newest first; filtered like Modrinth. */
    private Reply modrinthVersions(Map<String, String> q) {
        Set<String> loaders = jsonSet(q.get("loaders")), games = jsonSet(q.get("game_versions"));
        String newer = "0.6.1", older = "0.5.0";
        JsonArray out = new JsonArray();
        for (String v : List.of(newer, older)) {
            for (String loader : List.of("neoforge", "fabric")) {
                if ((loaders != null && !loaders.contains(loader)) || (games != null && !games.contains(MC_VERSION))) continue;
                String number = v + "-" + MC_VERSION + "-" + loader, file = "norvizo-" + number + ".jar";
                JsonObject o = new JsonObject();
                o.addProperty("id", number);
                o.addProperty("project_id", "norvizo");
                o.addProperty("name", "Norvizo " + number);
                o.addProperty("version_number", number);
                o.addProperty("version_type", "release");
                o.add("loaders", GSON.toJsonTree(List.of(loader)));
                o.add("game_versions", GSON.toJsonTree(List.of(MC_VERSION)));
                o.addProperty("changelog", v.equals(newer) ? "Fixes and polish since " + MOD_VERSION + "." : "Older release.");
                JsonObject f = new JsonObject();
                f.addProperty("url", "https://cdn.modrinth.com/data/norvizo/versions/" + number + "/" + file);
                f.addProperty("filename", file);
                f.addProperty("primary", true);
                JsonArray files = new JsonArray();
                files.add(f);
                o.add("files", files);
                out.add(o);
            }
        }
        return json(200, out);
    }

    private static Set<String> jsonSet(String param) {
        if (param == null) return null;
        Set<String> s = new HashSet<>();
        for (JsonElement e : JsonParser.parseString(param).getAsJsonArray()) s.add(e.getAsString());
        return s;
    }

    // ─── Catalogue ──────────────────────────────────────────────

    private static JsonObject loadCatalog() throws IOException {
        String text = null;
        try (InputStream in = BackendServer.class.getResourceAsStream("/catalog_cache.json")) {
            if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String file = System.getProperty("norvizo.catalogFile");
        if (text == null && file != null) text = Files.readString(Path.of(file));
        if (text == null) {
            System.out.println("[backend] no catalog_cache.json on the classpath and no -Dnorvizo.catalogFile: empty catalogue");
            text = "{\"cosmetics\":[],\"pet_tiers\":{}}";
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
