/*
 * Keeps the client's kennel and settings in step with the backend's /norvizo/sync endpoint.
 * tickSync drives it: once authenticated it starts the event stream, whose start and change
 * notifications call pullFromBackend, and while the stream is down it pulls at most once per
 * FALLBACK_INTERVAL_MS. A pull either merges the remote UserData on the client thread or, when the
 * server holds nothing, pushes the snapshot built by buildLocalUserData. The timestamps and
 * syncInProgress are volatile because the HTTP callbacks write them from other threads.
 */
package com.norvizo.data;

import com.google.gson.Gson;
import com.norvizo.Norvizo;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.network.BackendClient;
import com.norvizo.network.EventStreamClient;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;
import com.norvizo.render.CosmeticOffsets;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;

/**
 * Sync using SSE (Server-Sent Events).
 *
 * 1. Once authenticated → connect to SSE stream + pull current state
 * 2. On receiving a change notification → pull fresh state
 * 3. Local data is pushed to the backend via pushToBackend()
 * 4. Fallback: if SSE disconnects, a simple pull every 5 min as safety net
 */
public class SyncManager {

    /**
     * A single shared Gson serializes UserData for pushes and parses it for pulls.
     */
    private static final Gson GSON = new Gson();
    /**
     * Measured against lastSyncTime, which completed pushes also reset, so a push delays the next
     * fallback pull.
     */
    private static final long FALLBACK_INTERVAL_MS = 300_000; // 5 min fallback if SSE drops

    private final EventStreamClient sseClient = new EventStreamClient();
    /**
     * Stays zero until a push completes or a fallback pull fires, so the first fallback check
     * after a disconnect pulls at once.
     */
    private volatile long lastSyncTime = 0;
    /**
     * Set before the request is sent, so notifications within 3 seconds of starting a push are
     * dropped whether or not the push succeeds.
     */
    private volatile long lastPushTime = 0; // Track our own pushes to ignore echoes
    /**
     * Only pushes set this flag; pulls leave it alone, so it blocks fallback pulls while a push is
     * in flight but does not stop pulls from overlapping.
     */
    private volatile boolean syncInProgress = false;
    /**
     * Only stopSSE clears this flag, so after the stream drops tickSync does not call startSSE
     * again and falls back to periodic pulls instead.
     */
    private boolean sseStarted = false;

    /** Connect the SSE stream. Does nothing if not authenticated or already started. */
    public void startSSE() {
        BackendClient client = Norvizo.getInstance().getBackendClient();
        // Checked before the flag is set, so a call made before login leaves tickSync free to
        // start the stream later.
        if (!client.isAuthenticated()) return;
        if (sseStarted) return;
        sseStarted = true;

        // The handler ignores the notification payload: any change that is not an echo triggers a
        // full pull plus an ownership cache refresh.
        sseClient.connect(client.getApiUrl(), client.getAuthToken(), data -> {
            // SSE notified us of a change — but ignore if it's just our own push echoing back
            long timeSincePush = System.currentTimeMillis() - lastPushTime;
            // For example, a push at t=10000 ms and a notification at t=11500 ms give 1500 ms, so
            // the notification is skipped; one at t=13500 ms gives 3500 ms and pulls.
            if (timeSincePush < 3000) {
                Norvizo.LOGGER.debug("Ignoring SSE echo (pushed {}ms ago)", timeSincePush);
                return;
            }
            Norvizo.LOGGER.info("Remote data changed — pulling fresh state + ownership");
            pullFromBackend();
            // Refresh the ownership cache too
            Norvizo.getInstance().getOwnershipCache().refresh();
        });

        // Initial pull
        pullFromBackend();
    }

    /** Disconnect SSE. */
    public void stopSSE() {
        sseClient.disconnect();
        // Clearing the flag lets the next authenticated tickSync open a fresh stream and run a new
        // initial pull.
        sseStarted = false;
    }

    /** Starts SSE when needed and handles fallback polling if SSE drops. */
    public void tickSync() {
        BackendClient client = Norvizo.getInstance().getBackendClient();
        if (!client.isAuthenticated()) return;

        // Start SSE if not started yet
        if (!sseStarted) {
            startSSE();
            return; // SSE does its own initial pull
        }

        // If SSE is connected, no polling needed
        if (sseClient.isConnected()) return;

        // SSE disconnected — fallback to periodic pull
        if (syncInProgress) return;
        long now = System.currentTimeMillis();
        // With the 300000 ms interval, a pull at 1000000 ms means the next fallback pull waits
        // until the clock passes 1300000.
        if (now - lastSyncTime > FALLBACK_INTERVAL_MS) {
            // The timestamp is set before the pull starts, so a failed pull still waits a full
            // interval before it is retried.
            lastSyncTime = now;
            Norvizo.LOGGER.debug("SSE disconnected — running fallback pull");
            pullFromBackend();
        }
    }

    /** Push local data to backend. */
    public CompletableFuture<Boolean> pushToBackend() {
        BackendClient client = Norvizo.getInstance().getBackendClient();
        if (!client.isAuthenticated()) return CompletableFuture.completedFuture(false);

        syncInProgress = true;
        lastPushTime = System.currentTimeMillis(); // Mark push time for echo suppression
        // The body is a full snapshot of local state, not a diff.
        String json = GSON.toJson(buildLocalUserData());

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(client.getApiUrl() + "/norvizo/sync"))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer " + client.getAuthToken())
            .PUT(HttpRequest.BodyPublishers.ofString(json))
            .timeout(Duration.ofSeconds(15))
            .build();

        // A new HttpClient is made per call, and the future completes with true only for HTTP 200;
        // any other status or a transport error gives false.
        return HttpClient.newHttpClient()
            .sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                syncInProgress = false;
                // Any response, whether it succeeded or not, restarts the fallback interval.
                lastSyncTime = System.currentTimeMillis();
                if (response.statusCode() == 200) {
                    Norvizo.LOGGER.debug("Pushed data to backend");
                    return true;
                } else {
                    Norvizo.LOGGER.warn("Sync push failed: {}", response.statusCode());
                    return false;
                }
            })
            .exceptionally(e -> {
                // A transport failure clears the flag but leaves lastSyncTime unchanged.
                syncInProgress = false;
                return false;
            });
    }

    /** Pull data from backend and merge into local config. */
    public CompletableFuture<Boolean> pullFromBackend() {
        BackendClient client = Norvizo.getInstance().getBackendClient();
        if (!client.isAuthenticated()) return CompletableFuture.completedFuture(false);

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(client.getApiUrl() + "/norvizo/sync"))
            .header("Authorization", "Bearer " + client.getAuthToken())
            .GET()
            .timeout(Duration.ofSeconds(15))
            .build();

        return HttpClient.newHttpClient()
            .sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // Non-200 statuses and parse failures complete with false. True means only that
                // the body was handled, because the merge or push runs later on the client thread.
                if (response.statusCode() == 200) {
                    try {
                        String body = response.body();
                        // A literal "null" body, an empty body, or Gson returning null all mean
                        // the server holds nothing for this user, and the local state is then
                        // pushed to seed it.
                        if (body != null && !body.equals("null") && !body.isEmpty()) {
                            UserData remoteData = GSON.fromJson(body, UserData.class);
                            if (remoteData != null) {
                                // Minecraft.execute hands the merge to the client's main thread,
                                // so config, kennel and pet spawning are changed there rather than
                                // on the HTTP callback thread.
                                Minecraft.getInstance().execute(() -> mergeRemoteData(remoteData));
                            } else {
                                // No remote data, push local data
                                Norvizo.LOGGER.info("No remote data found — will push local data");
                                Minecraft.getInstance().execute(this::pushToBackend);
                            }
                        } else {
                            Norvizo.LOGGER.info("Empty remote response — pushing local data");
                            Minecraft.getInstance().execute(this::pushToBackend);
                        }
                        return true;
                    } catch (Exception e) {
                        Norvizo.LOGGER.warn("Failed to parse remote data", e);
                    }
                }
                return false;
            })
            .exceptionally(e -> false);
    }

    /**
     * Remote pets fill empty local slots, while occupied local slots keep their pet and only
     * receive applyToKennelSlot. Remote pets whose slot index is out of range are skipped.
     * Settings are then overwritten with the remote values.
     */
    private void mergeRemoteData(UserData remote) {
        NorvizoConfig config = Norvizo.getInstance().getConfig();

        // Capture the active pet BEFORE merging so we can respawn if it changed
        KennelManager localKennel = config.getKennelManager();
        KennelSlot prevActiveSlot = localKennel.getActiveSlot();
        // The active pet's type id before and after the merge decides whether to respawn; null
        // stands for no active slot.
        String prevActivePetId = prevActiveSlot != null ? prevActiveSlot.getPetTypeId() : null;

        // Merge pets into local kennel
        if (remote.pets != null) {
            // Ensure slot count matches by unlocking missing slots
            while (localKennel.getUnlockedSlots() < remote.unlockedSlots) {
                // The loop ends when unlockSlot returns false, so a remote count the kennel cannot
                // reach does not spin forever.
                if (!localKennel.unlockSlot()) break;
            }

            for (PetData remotePet : remote.pets) {
                // The bound uses the slot list size after unlocking: with 3 slots, indexes 0 to 2
                // are merged and 3 or -1 are ignored.
                if (remotePet.slotIndex >= 0 && remotePet.slotIndex < localKennel.getSlots().size()) {
                    KennelSlot localSlot = localKennel.getSlots().get(remotePet.slotIndex);

                    // If local slot is empty but remote has a pet, adopt it
                    if (localSlot.isEmpty()) {
                        // An unknown pet type id leaves the slot empty and logs nothing.
                        var petType = PetType.fromId(remotePet.petTypeId);
                        if (petType != null) {
                            String name = remotePet.petName != null ? remotePet.petName : petType.getDisplayName();
                            List<PetTrait> traits = List.of();
                            if (remotePet.traitIds != null) {
                                traits = remotePet.traitIds.stream()
                                    .map(id -> {
                                        // Trait ids are matched case-insensitively against
                                        // PetTrait constant names. Unrecognised or null ids become
                                        // null and are filtered out instead of failing the whole
                                        // merge.
                                        try { return PetTrait.valueOf(id.toUpperCase()); }
                                        catch (Exception e) { return null; }
                                    })
                                    .filter(t -> t != null)
                                    .collect(Collectors.toList());
                            }
                            localKennel.getSlots().set(remotePet.slotIndex, new KennelSlot(petType, name, traits, remotePet.tiny));
                            // Apply progression
                            KennelSlot newSlot = localKennel.getSlots().get(remotePet.slotIndex);
                            if (!newSlot.isEmpty()) {
                                remotePet.applyToKennelSlot(newSlot);
                            }
                            Norvizo.LOGGER.info("Sync: adopted remote pet '{}' ({}) into slot {}",
                                name, remotePet.petTypeId, remotePet.slotIndex);
                        }
                    } else {
                        // Already has a pet — apply remote progression
                        remotePet.applyToKennelSlot(localSlot);
                    }
                }
            }

            // The kennel is saved once after all slots are processed, and only when the remote
            // sent a pet list.
            config.saveKennel(localKennel);
        }

        // Merge settings
        config.setHudEnabled(remote.hudEnabled);
        // Each setting comes straight from the remote copy, so fields missing from the JSON take
        // UserData's field defaults rather than keeping their local values.
        config.setHudMinimized(remote.hudMinimized);
        config.setChatterEnabled(remote.chatterEnabled);
        config.setChatterFrequency(remote.chatterFrequency);
        config.setBubblesEnabled(remote.bubblesEnabled);
        config.setTrailsEnabled(remote.trailsEnabled);
        config.setNameTagEnabled(remote.nameTagEnabled);
        config.setSoundsEnabled(remote.soundsEnabled);
        // An absent or empty offset map keeps the local offsets; a non-empty one replaces them,
        // and CosmeticOffsets reloads its custom offsets.
        if (remote.cosmeticOffsets != null && !remote.cosmeticOffsets.isEmpty()) {
            config.setCosmeticOffsets(remote.cosmeticOffsets);
            CosmeticOffsets.loadCustomOffsets();
        }

        // Reload active pet state and respawn if the active pet changed
        Norvizo.getInstance().getStateManager().loadFromActiveSlot();

        KennelSlot newActiveSlot = localKennel.getActiveSlot();
        String newActivePetId = newActiveSlot != null ? newActiveSlot.getPetTypeId() : null;
        // Only a change of pet type id triggers a respawn. Objects.equals treats two nulls as
        // equal, so nothing respawns when neither side had an active pet.
        if (!Objects.equals(prevActivePetId, newActivePetId)) {
            Norvizo.LOGGER.info("Active pet changed via sync: {} -> {}, respawning", prevActivePetId, newActivePetId);
            Norvizo.getInstance().getSpawnHandler().respawnPet();
        }

        Norvizo.LOGGER.debug("Merged remote data ({} pets)", remote.pets != null ? remote.pets.size() : 0);
    }

    /**
     * Empty slots are skipped, and each stored pet carries its slot index, so gaps between
     * occupied slots survive the round trip through mergeRemoteData.
     */
    private UserData buildLocalUserData() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();

        UserData data = new UserData();
        data.unlockedSlots = kennel.getUnlockedSlots();

        for (int i = 0; i < kennel.getSlots().size(); i++) {
            KennelSlot slot = kennel.getSlots().get(i);
            if (!slot.isEmpty()) {
                data.pets.add(PetData.fromKennelSlot(slot, i));
            }
        }

        data.hudEnabled = config.isHudEnabled();
        data.hudMinimized = config.isHudMinimized();
        data.chatterEnabled = config.isChatterEnabled();
        data.chatterFrequency = config.getChatterFrequency();
        data.bubblesEnabled = config.isBubblesEnabled();
        data.trailsEnabled = config.isTrailsEnabled();
        data.nameTagEnabled = config.isNameTagEnabled();
        data.soundsEnabled = config.isSoundsEnabled();
        Map<String, Map<String, float[]>> offsets = config.getCosmeticOffsets();
        // A null local map leaves UserData's default empty map in place, so the JSON never carries
        // null offsets.
        if (offsets != null) data.cosmeticOffsets = offsets;
        data.lastSyncedAt = System.currentTimeMillis();
        data.syncVersion = "1.0";

        return data;
    }

    public boolean isConnected() {
        return sseClient.isConnected();
    }

    /**
     * Reflects pushes only, because pulls never set the flag.
     */
    public boolean isSyncing() {
        return syncInProgress;
    }
}
