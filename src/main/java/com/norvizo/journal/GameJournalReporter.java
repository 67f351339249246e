/*
 * Turns periodic client-side observations and outside callbacks into journal events, queues them,
 * and posts them to the backend in batches. Game event-bus listeners drive onJoin, onDisconnect
 * and tick; tick samples the game once per second and calls emit for dimension, biome, death,
 * close-call, level, item and night changes. The death-screen, advancement and pet-action hooks
 * also call emit, and emit adds to a disk-backed JournalQueue, flushing once ten events are
 * waiting. flush posts the oldest batch and removes it only after a 2xx reply. Register must run
 * first: it sets the shared instance and reloads the queue and seen set before any listener can
 * emit.
 */
package com.norvizo.journal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;
import com.norvizo.data.WalletCache;
import com.norvizo.network.BackendClient;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Best-effort Minecraft events for the pet journal.
 *
 * <p>Samples the client game state every {@value SAMPLE_INTERVAL_TICKS}
 * ticks, queues notable events on disk and flushes them to the backend in
 * batches.
 *
 * <p>Sources:
 * <ul>
 *   <li>pet panel interactions — {@link #petAction} static hook</li>
 *   <li>death — {@link #onDeathScreen}, plus a fallback for deaths seen
 *       only through the player's dead-or-dying state</li>
 *   <li>advancements — {@link #onAdvancement}</li>
 *   <li>dimension changes, notable biomes, first-found notable items, level
 *       milestones (every {@value LEVEL_STEP}), nights survived</li>
 *   <li>sessions — join/quit with playtime</li>
 * </ul>
 */
public final class GameJournalReporter {

    /** Game id the backend keys journal events by. */
    public static final String GAME_ID = "minecraft";
    /** Event ingestion endpoint. */
    public static final String EVENTS_PATH = "/games/events";

    /** Max events per batch. */
    static final int MAX_BATCH = 50;
    /** Flush once this many events are queued. */
    static final int FLUSH_THRESHOLD = 10;
    /** Sampling cadence: ticks (20/s) between samples. Also the flush-timer slice. */
    static final int SAMPLE_INTERVAL_TICKS = 20;
    /** Flush at least this often even with few events (1 minute at 20/s). */
    static final int FLUSH_INTERVAL_TICKS = 1200;

    /** Stay in a biome this long before it counts as an adventure, not a flyover. */
    private static final long BIOME_STAY_MS = 5_000L;
    /** Minimum gap between two biome events. */
    private static final long BIOME_MIN_INTERVAL_MS = 60_000L;
    /** Minimum gap between two close calls. */
    private static final long CLOSE_CALL_MIN_INTERVAL_MS = 5 * 60_000L;
    /** Minimum gap between two rate-limited pet actions of the same kind. */
    private static final long PET_ACTION_MIN_INTERVAL_MS = 10 * 60_000L;
    /** A close call is at or below this health (3 hearts). */
    private static final float CLOSE_CALL_HEALTH = 6.0f;
    /**
     * Half-size, in blocks, of the box grown around the player's bounding box when nearestThreat
     * looks for the nearest hostile mob.
     */
    private static final double THREAT_RADIUS = 6.0;
    /** One journal event per this many player levels. */
    private static final int LEVEL_STEP = 5;

    /** Biomes worth a journal entry. */
    static final Set<String> NOTABLE_BIOMES = Set.of(
            "cherry_grove", "deep_dark", "mushroom_fields", "ice_spikes",
            "badlands", "eroded_badlands", "jungle", "bamboo_jungle",
            "lush_caves", "dripstone_caves", "mangrove_swamp",
            "frozen_ocean", "deep_frozen_ocean",
            "warped_forest", "crimson_forest", "soul_sand_valley",
            "basalt_deltas", "end_highlands", "pale_garden",
            "flower_forest", "sunflower_plains", "snowy_slopes", "jagged_peaks",
            "stony_peaks", "frozen_peaks", "meadow", "grove", "dark_forest",
            "old_growth_pine_taiga", "old_growth_spruce_taiga", "savanna_plateau",
            "windswept_hills", "desert", "swamp", "ocean", "deep_ocean",
            "beach", "river");

    /**
     * Items worth a memory, matched against the registry path
     * ({@link BuiltInRegistries} getKey().getPath()) in {@link #scanInventory}.
     */
    static final Set<String> NOTABLE_ITEMS = Set.of(
            "diamond", "emerald", "ancient_debris", "netherite_ingot",
            "netherite_scrap", "ender_pearl", "ender_eye", "elytra",
            "totem_of_undying", "enchanted_golden_apple", "dragon_egg",
            "nether_star", "trident", "heart_of_the_sea", "echo_shard",
            "sniffer_egg");

    /** Pet actions rate-limited per kind. */
    private static final Set<String> RATE_LIMITED_PET_ACTIONS =
            Set.of("petted", "emote", "played");

    /**
     * Set by register and read by the static get and petAction hooks; it stays null until register
     * runs, so pet actions before then are dropped.
     */
    private static GameJournalReporter instance;

    private final BackendClient backend;
    /**
     * Shared by the client thread and the response callback in flush; JournalQueue synchronizes
     * its own methods.
     */
    private final JournalQueue queue = new JournalQueue();
    /**
     * First-seen record for biomes and items, saved to seenFile so first-time flags survive
     * restarts.
     */
    private final SeenSet seen = new SeenSet();
    private final Path queueFile;
    private final Path seenFile;

    // Tick cadence.
    private boolean inSession = false;
    /**
     * Wall-clock start of the current session, used by onDisconnect to work out whole minutes
     * played.
     */
    private long sessionStartMs = 0;
    private int tickCounter = 0;
    /**
     * Counts ticks in SAMPLE_INTERVAL_TICKS steps, so a timed flush comes every 1200 / 20 = 60
     * samples, about one minute.
     */
    private int flushTimerTicks = 0;
    /**
     * Authentication state at the previous sample, so tick can see a logged-out to logged-in
     * change.
     */
    private boolean wasAuthenticated = false;
    /**
     * Set before a POST and cleared in its response callback, so only one batch is ever in flight;
     * it is volatile because that callback may run off the client thread.
     */
    private volatile boolean flushInFlight = false;

    // Observation state.
    private String lastDimension = null;
    /** Vanilla dimension paths — mod dimensions never fire events. */
    private static final Set<String> VANILLA_DIMENSIONS =
            Set.of("overworld", "the_nether", "the_end");
    /**
     * Biome path from the last sample; a change restarts the stay timer.
     */
    private String currentBiome = null;
    /**
     * When the player entered currentBiome; the biome is reported only after BIOME_STAY_MS has
     * passed since then.
     */
    private long currentBiomeSinceMs = 0;
    /**
     * Ensures a biome stay produces at most one event.
     */
    private boolean currentBiomeReported = false;
    /**
     * Time of the last biome event, across all biomes, for the one-minute gap.
     */
    private long lastBiomeEventMs = 0;
    /**
     * Low-health state at the last sample, so a close call fires only on entering low health and
     * not on every sample while it stays low.
     */
    private boolean wasLowHealth = false;
    private long lastCloseCallMs = 0;
    /**
     * -1 means no baseline yet, so the first sample after joining only records the level.
     */
    private int lastLevel = -1;
    /**
     * Time of day (0 to 23999) at the last sample; -1 means no baseline yet.
     */
    private long lastDayTime = -1;
    /**
     * Set by either death path and cleared at nightfall and dawn; night_survived needs it to be
     * false at dawn.
     */
    private boolean diedThisNight = false;
    private boolean wasDead = false;
    /**
     * Time the death fallback was armed; 0 means none is pending.
     */
    private long pendingUnknownDeathMs = 0;
    /**
     * Time of the last death-screen report, checked by the fallback so a death is not reported
     * twice.
     */
    private long lastDeathReportMs = 0;
    /**
     * Last accepted time for each rate-limited pet action kind.
     */
    private final Map<String, Long> lastPetActionMs = new HashMap<>();

    /**
     * Works out the queue and seen-set file paths under the platform config directory; nothing is
     * read until register.
     */
    public GameJournalReporter(BackendClient backend) {
        this.backend = backend;
        Path dir = PlatformConfig.configDir().resolve("norvizo");
        this.queueFile = dir.resolve("journal-queue.json");
        this.seenFile = dir.resolve("journal-seen.json");
    }

    /**
     * Returns null until register has run.
     */
    public static GameJournalReporter get() {
        return instance;
    }

    /**
     * The loads happen before the listeners are added because loadJson clears the queue, and any
     * event emitted before the load would be lost. A load failure is logged and the reporter
     * starts with empty state.
     */
    public void register() {
        instance = this;

        // Restore the unsent backlog from a previous session before anything
        // can emit into it.
        try {
            queue.load(queueFile);
            if (!queue.isEmpty()) {
                Norvizo.LOGGER.info("Journal: restored {} unsent event(s)", queue.size());
            }
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Journal: could not load queue: {}", e.getMessage());
        }
        try {
            seen.load(seenFile);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Journal: could not load seen set: {}", e.getMessage());
        }

        // On login the packet listener is read from the client, since onJoin uses it to find the
        // server host.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) ->
                onJoin(Minecraft.getInstance().getConnection(), Minecraft.getInstance()));
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> onDisconnect());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post t) -> tick(Minecraft.getInstance()));
    }

    // --- session lifecycle --------------------------------------------------

    private void onJoin(ClientPacketListener handler, Minecraft client) {
        // Resets all observation state so nothing carries over from the previous world; for
        // example lastLevel = -1 keeps a level-30 player joining a new world from reporting a
        // milestone.
        inSession = true;
        sessionStartMs = System.currentTimeMillis();
        lastDimension = null;
        currentBiome = null;
        currentBiomeReported = false;
        wasLowHealth = false;
        lastLevel = -1;
        lastDayTime = -1;
        diedThisNight = false;
        wasDead = false;
        pendingUnknownDeathMs = 0;

        Map<String, Object> data = new LinkedHashMap<>();
        String server;
        String world = null;
        // Singleplayer sessions record the integrated server's level name as the world;
        // multiplayer sessions record only the host.
        if (client.hasSingleplayerServer()) {
            server = "singleplayer";
            try {
                IntegratedServer integrated = client.getSingleplayerServer();
                if (integrated != null) world = integrated.getWorldData().getLevelName();
            } catch (Exception ignored) {
                // Best-effort; an unnamed world is fine.
            }
        } else {
            // Only reached for multiplayer.
            server = resolveServerHost(handler, client);
        }
        data.put("server", server);
        if (world != null && !world.isBlank()) data.put("world", world);
        emit("session_start", data);
    }

    /** Host of the connected multiplayer server, or "unknown". */
    private static String resolveServerHost(ClientPacketListener handler, Minecraft client) {
        try {
            // Prefers the address the player chose in the server list, then the packet listener's
            // server data, then the live socket address.
            ServerData sd = client.getCurrentServer();
            if (sd == null && handler != null) sd = handler.getServerData();
            if (sd != null && sd.ip != null && !sd.ip.isBlank()) {
                return JournalText.hostOf(sd.ip);
            }
            // Without a connection there is no socket address to fall back on.
            if (handler == null || handler.getConnection() == null) return "unknown";

            // For an InetSocketAddress, getHostString gives the name or literal address without
            // triggering a reverse lookup.
            SocketAddress addr = handler.getConnection().getRemoteAddress();
            if (addr instanceof InetSocketAddress inet) {
                return inet.getHostString();
            }
            if (addr == null) return "unknown";
            // Non-IP address: extract the host from its string form.
            return JournalText.hostOf(addr.toString());
        } catch (Exception e) {
            Norvizo.LOGGER.debug("Journal: could not resolve server host: {}", e.getMessage());
            return "unknown";
        }
    }

    private void onDisconnect() {
        if (inSession) {
            inSession = false;
            // Minutes are truncated; for example a session of 119,999 ms reports 1.
            int minutes = (int) ((System.currentTimeMillis() - sessionStartMs) / 60_000L);
            emit("session_end", Map.of("minutes", minutes));
        }
        // The queue is saved before the flush so the backlog is on disk even if the player is not
        // authenticated or the POST fails.
        persistQueue();
        flush();
    }

    // --- per-tick observation ------------------------------------------------

    private void tick(Minecraft client) {
        tickCounter++;
        // Everything below runs only on every 20th tick, about once a second at 20 ticks per
        // second.
        if (tickCounter % SAMPLE_INTERVAL_TICKS != 0) return;

        boolean auth = backend.isAuthenticated();
        // Fires only when the backend goes from unauthenticated to authenticated, so events queued
        // while logged out are sent right away instead of waiting for the timer.
        if (auth && !wasAuthenticated && !queue.isEmpty()) {
            flush(); // logged in again mid-session → drain the backlog
        }
        wasAuthenticated = auth;

        // The timer advances even outside a session, so a backlog restored at startup still drains
        // from the title screen.
        flushTimerTicks += SAMPLE_INTERVAL_TICKS;
        if (flushTimerTicks >= FLUSH_INTERVAL_TICKS) {
            flushTimerTicks = 0;
            if (!queue.isEmpty()) flush();
        }

        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        // Flushing above still runs without a player or world; only sampling needs them.
        if (player == null || level == null || !inSession) return;
        try {
            // Any failure while sampling is logged at debug level and the next sample tries again.
            sample(player, level);
        } catch (Exception e) {
            Norvizo.LOGGER.debug("Journal: sample failed: {}", e.getMessage());
        }
    }

    private void sample(LocalPlayer player, ClientLevel level) {
        long now = System.currentTimeMillis();

        // Dimension change between vanilla dimensions.
        String dim = level.dimension().identifier().getPath();
        // Needs a known previous dimension, so the first sample after joining only records one; a
        // move into or out of a non-vanilla dimension is recorded but not reported.
        if (lastDimension != null && !dim.equals(lastDimension)
                && VANILLA_DIMENSIONS.contains(dim) && VANILLA_DIMENSIONS.contains(lastDimension)) {
            emit("dimension", Map.of("to", dim));
            // Nulling the biome makes the next check treat the current biome as newly entered and
            // restart its stay timer.
            currentBiome = null; // force a fresh biome read below
            currentBiomeReported = false;
        }
        lastDimension = dim;

        // Biome — a notable biome, after a real stay.
        String biome = level.getBiome(player.blockPosition()).unwrapKey()
                .map(k -> k.identifier().getPath()).orElse(null);
        // The first sample in a biome only starts its timer, so a report needs at least one later
        // sample in the same biome.
        if (biome != null && !biome.equals(currentBiome)) {
            currentBiome = biome;
            currentBiomeSinceMs = now;
            currentBiomeReported = false;
        } else if (biome != null && !currentBiomeReported
                && NOTABLE_BIOMES.contains(biome)
                && now - currentBiomeSinceMs >= BIOME_STAY_MS
                && now - lastBiomeEventMs >= BIOME_MIN_INTERVAL_MS) {
            // Marked reported even if seen.markSeen says the biome is not new, so each stay gives
            // at most one event.
            currentBiomeReported = true;
            lastBiomeEventMs = now;
            // markSeen returns true only the first time a biome is recorded, and only then is the
            // seen file rewritten.
            boolean first = seen.markSeen("biomes", biome);
            if (first) persistSeen();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("biome", biome);
            data.put("first", first);
            emit("biome", data);
        }

        // Death: detect the rising edge of "dead or dying". If onDeathScreen()
        // has not reported this death within a second, report it with an
        // unknown cause, so one death is exactly one event.
        boolean dead = player.isDeadOrDying();
        // Rising edge: arm the fallback. Later samples while still dead fall to the else branch
        // and fire it once a second has passed.
        if (dead && !wasDead) {
            diedThisNight = true;
            pendingUnknownDeathMs = now;
        } else if (pendingUnknownDeathMs != 0 && now - pendingUnknownDeathMs >= 1000) {
            // Skips the fallback if the death screen reported within the 2 s before the edge; for
            // example a report at T and an edge at T+500 give T < T-1500, which is false, so
            // nothing is emitted.
            if (lastDeathReportMs < pendingUnknownDeathMs - 2000) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("cause", "unknown");
                data.put("dimension", dim);
                emit("death", data);
            }
            // Disarmed whether or not an event was emitted.
            pendingUnknownDeathMs = 0;
        }
        wasDead = dead;

        // Close call: at or below 3 hearts, rate-limited.
        float health = player.getHealth();
        // Dead or zero health is excluded so dying never counts as a close call; health 6.0 or
        // less, three hearts, counts.
        boolean low = !dead && health > 0 && health <= CLOSE_CALL_HEALTH;
        // Reported only on entering low health and at most once every five minutes, however often
        // health dips.
        if (low && !wasLowHealth && now - lastCloseCallMs >= CLOSE_CALL_MIN_INTERVAL_MS) {
            lastCloseCallMs = now;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("threat", nearestThreat(player, level));
            data.put("hearts", JournalText.hearts(health));
            emit("close_call", data);
        }
        wasLowHealth = low;

        // Player level milestone.
        int lvl = player.experienceLevel;
        if (lastLevel >= 0) {
            // Any positive value returned for the move from lastLevel to lvl is emitted as the
            // milestone level.
            int milestone = Milestones.crossedUpward(lastLevel, lvl, LEVEL_STEP);
            if (milestone > 0) {
                emit("level_up", Map.of("level", milestone));
            }
        }
        lastLevel = lvl;

        // Found item: first-ever acquisition of something notable.
        scanInventory(player.getInventory());

        // Survived a night: the overworld night passes without a death.
        long dayTime = level.getDayTime() % 24000L;
        // The first sample after joining only records the time of day.
        if (lastDayTime >= 0) {
            // Crossing 13000 starts the night and clears any death from the day.
            if (lastDayTime < 13000 && dayTime >= 13000) {
                diedThisNight = false; // night starts
            } else if (lastDayTime >= 23000 && dayTime < 1000) {
                // Dawn is found by the wrap from at least 23000 to below 1000, for example 23990
                // to 10; one-second samples advance the time by about 20 ticks, so the wrap is
                // seen. The event is only sent in the overworld.
                if (!diedThisNight && "overworld".equals(dim)) {
                    emit("night_survived", Map.of());
                }
                diedThisNight = false; // dawn
            }
        }
        lastDayTime = dayTime;
    }

    private static String nearestThreat(LocalPlayer player, ClientLevel level) {
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        // getEntities with the player as the excluded entity leaves the player out; only living
        // mobs that implement Enemy qualify.
        for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(THREAT_RADIUS))) {
            if (e instanceof Enemy && e.isAlive()) {
                double d = e.distanceToSqr(player);
                if (d < best) {
                    best = d;
                    nearest = e;
                }
            }
        }
        if (nearest == null) return "unknown";
        // Returns the entity type's registry path, or "unknown" when no hostile mob is within the
        // box.
        return EntityType.getKey(nearest.getType()).getPath();
    }

    private void scanInventory(Inventory inv) {
        // Counts are summed over all slots, so two stacks of 3 diamonds report a count of 6.
        Map<String, Integer> counts = null; // only allocate when something notable shows up
        int size = inv.getContainerSize();
        for (int i = 0; i < size; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            // Items already in the seen set are skipped, so each notable item is reported once
            // ever.
            if (isNotableItem(id) && !seen.contains("items", id)) {
                if (counts == null) counts = new LinkedHashMap<>();
                counts.merge(id, stack.getCount(), Integer::sum);
            }
        }
        if (counts == null) return;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // Marking happens before emitting, so the next scan a second later does not report the
            // same item again.
            seen.markSeen("items", e.getKey());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("item", e.getKey());
            data.put("count", e.getValue());
            emit("found", data);
        }
        // Saved once after all new items are marked, not once per item.
        persistSeen();
    }

    /**
     * Whether an item registry path is notable: an exact NOTABLE_ITEMS entry
     * or any music disc.
     */
    static boolean isNotableItem(String id) {
        // Music discs are matched by prefix, so every disc variant counts without being listed.
        return NOTABLE_ITEMS.contains(id) || id.startsWith("music_disc_");
    }

    // --- event sources ------------------------------------------------------

    /**
     * Death-screen callback. The cause text is passed through
     * {@link JournalText#stripPlayerName} to remove the local player's name.
     */
    public void onDeathScreen(Component causeOfDeath) {
        // Uses the in-game name if a player exists, else the account name, so stripPlayerName can
        // remove it from the death message.
        Minecraft client = Minecraft.getInstance();
        String name = null;
        if (client.player != null) {
            name = client.player.getName().getString();
        } else if (client.getUser() != null) {
            name = client.getUser().getName();
        }
        String text = causeOfDeath != null ? causeOfDeath.getString() : null;
        // Falls back from the last sampled dimension to the current level's dimension, then to
        // "unknown".
        String dim = lastDimension != null ? lastDimension
                : (client.level != null
                        ? client.level.dimension().identifier().getPath() : "unknown");

        diedThisNight = true;
        lastDeathReportMs = System.currentTimeMillis();
        // Clearing the pending time cancels a fallback armed just before this call; a death seen
        // only after this call is handled by the 2 s check in sample.
        pendingUnknownDeathMs = 0; // this death is reported here, not as unknown
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cause", JournalText.stripPlayerName(text, name));
        data.put("dimension", dim);
        emit("death", data);
    }

    /** Advancement callback; the title falls back to the advancement id. */
    public void onAdvancement(AdvancementHolder holder) {
        // A null holder produces no event.
        if (holder == null) return;
        String id = holder.id().getPath();
        // Advancements with no display info use their id path as the title.
        String title = holder.value().display()
                .map(d -> d.getTitle().getString())
                .orElse(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("title", title);
        emit("advancement", data);
    }

    /**
     * A pet interaction from the status panel; forwards to the registered
     * instance, if any.
     */
    public static void petAction(String action, String detail) {
        // Reads the field once so a change in between cannot cause a null call.
        GameJournalReporter r = instance;
        if (r != null) r.recordPetAction(action, detail);
    }

    private void recordPetAction(String action, String detail) {
        long now = System.currentTimeMillis();
        // Only petted, emote and played are limited; other actions are always recorded.
        if (RATE_LIMITED_PET_ACTIONS.contains(action)) {
            Long last = lastPetActionMs.get(action);
            // A repeat within ten minutes is dropped and does not reset the timer, because the
            // time is stored only when an event is accepted.
            if (last != null && now - last < PET_ACTION_MIN_INTERVAL_MS) return;
            lastPetActionMs.put(action, now);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action", action);
        // A null detail is sent as an empty string.
        data.put("detail", detail != null ? detail : "");
        emit("pet", data);
    }

    // --- queue + delivery ---------------------------------------------------

    private void emit(String kind, Map<String, Object> data) {
        // JournalEvent.now copies the map, so callers can pass immutable Map.of maps.
        queue.add(JournalEvent.now(kind, data));
        Norvizo.LOGGER.debug("Journal: {} {}", kind, data);
        // Hitting ten queued events triggers an immediate flush; flush returns early if a POST is
        // already running or the player is logged out.
        if (queue.size() >= FLUSH_THRESHOLD) flush();
    }

    /** POST the oldest unsent batch; dequeue only on 2xx. */
    public void flush() {
        // An empty or unauthenticated queue stays where it is until a later flush.
        if (flushInFlight || !backend.isAuthenticated()) return;
        // peek does not remove anything; events stay queued until the server accepts them.
        List<JournalEvent> batch = queue.peek(MAX_BATCH);
        if (batch.isEmpty()) return;

        JsonObject body = new JsonObject();
        body.addProperty("game", GAME_ID);
        JsonArray events = new JsonArray();
        // The batch's ids are kept so the success path removes exactly these events, even if new
        // events were added or old ones evicted while the request was out.
        List<String> ids = new ArrayList<>(batch.size());
        for (JournalEvent e : batch) {
            events.add(e.toJson());
            ids.add(e.id());
        }
        body.add("events", events);

        // Set just before sending; every callback below clears it first.
        flushInFlight = true;
        backend.postJsonForResponse(EVENTS_PATH, body).thenAccept(result -> {
            flushInFlight = false;
            int status = result.status();
            // Any 2xx removes the batch and saves the shortened queue.
            if (status >= 200 && status < 300) {
                queue.remove(ids);
                persistQueue();
                // 2xx responses may carry play rewards.
                showPlayRewards(PlayRewards.parse(result.body()));
                // Drain any backlog that built up while we were flushing.
                if (!queue.isEmpty()) {
                    // The follow-up flush is handed to the client thread, since this callback may
                    // run elsewhere.
                    Minecraft.getInstance().execute(this::flush);
                }
            } else {
                // A 401 is logged at info level because the events stay queued until a new login;
                // other failures are logged at debug level.
                if (status == 401) {
                    Norvizo.LOGGER.info(
                            "Journal: token rejected, keeping {} event(s) queued", queue.size());
                } else {
                    Norvizo.LOGGER.debug(
                            "Journal: flush failed ({}), keeping {} event(s)", status, queue.size());
                }
                // On failure the queue is saved unchanged, and the next threshold, timer or
                // re-login flush tries the same batch again.
                persistQueue();
            }
        });
    }

    private static void showPlayRewards(PlayRewards rewards) {
        // Does nothing unless the reply credited at least one treat.
        if (rewards.treats() <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        // Runs on the client thread, where chat and the wallet cache are touched.
        mc.execute(() -> {
            // The cached wallet balance is stale once treats are credited.
            WalletCache.invalidate();
            // The wallet cache is cleared even if the player has left.
            if (mc.player == null) return; // left the world before the response landed
            for (String line : rewards.chatLines()) {
                Component msg = Component.literal("[Norvizo] ")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)
                        .append(Component.literal(line).withStyle(ChatFormatting.GRAY));
                mc.player.displayClientMessage(msg, false);
            }
        });
    }

    /**
     * A save failure is only logged; the queue in memory stays intact.
     */
    private void persistQueue() {
        try {
            queue.save(queueFile);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Journal: could not save queue: {}", e.getMessage());
        }
    }

    private void persistSeen() {
        try {
            seen.save(seenFile);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Journal: could not save seen set: {}", e.getMessage());
        }
    }

    /** Number of queued, unsent events. */
    public int pending() {
        // Counts queued, unsent events, including any restored from disk.
        return queue.size();
    }
}
