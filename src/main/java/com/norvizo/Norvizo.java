/*
 * Starts the client-only mod. The constructor attaches event listeners, and client setup builds
 * the config, backend client, caches and handlers. Every client tick then drives pet behaviour and
 * sync. Authentication waits for the first tick that has a player: the config is switched to that
 * player's account, a saved token is checked against the backend's /auth/me endpoint, and Mojang
 * session auth is used when no valid token exists. Only a successful auth starts the event stream,
 * the ownership refresh and presence, and schedules the pet spawn.
 */
package com.norvizo;

import com.norvizo.compat.DrawContext;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.data.CosmeticOwnershipCache;
import com.norvizo.data.LocalChatStore;
import com.norvizo.data.SyncManager;
import com.norvizo.data.WalletCache;
import com.norvizo.garden.KeepsakeHunt;
import com.norvizo.gui.PetHudOverlay;
import com.norvizo.gui.QuickChatHud;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.journal.GameJournalReporter;
import com.norvizo.keybind.ModKeybinds;
import com.norvizo.memory.PetMemoryStore;
import com.norvizo.multiplayer.PetPresenceManager;
import com.norvizo.network.BackendClient;
import com.norvizo.network.bridge.BridgeManager;
import com.norvizo.registry.PetEntityTypes;
import com.norvizo.render.CosmeticModelRenderer;
import com.norvizo.render.CosmeticOffsets;
import com.norvizo.season.PumpkinHollow;
import com.norvizo.server.ServerListInjector;
import com.norvizo.spawn.PetSpawnHandler;
import com.norvizo.state.PetStateManager;
import com.norvizo.update.UpdateChecker;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loaded only on the client distribution, so client classes such as Minecraft can be referenced
 * directly.
 */
@Mod(value = Norvizo.MOD_ID, dist = Dist.CLIENT)
public class Norvizo {

    public static final String MOD_ID = "norvizo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set in the constructor and returned by getInstance, which is how other code reaches the
     * managers held here.
     */
    private static Norvizo instance;

    /**
     * Replaced together with stateManager whenever the active user changes, so any caller that
     * kept an earlier reference from getConfig still holds the previous account's config.
     */
    private NorvizoConfig config;
    private PetStateManager stateManager;
    private PetSpawnHandler spawnHandler;
    private BackendClient backendClient;
    private SyncManager syncManager;
    private LocalChatStore chatStore;
    private CosmeticOwnershipCache ownershipCache;
    private PetPresenceManager presenceManager;
    private BridgeManager bridgeManager;
    private PetMemoryStore memoryStore;
    /**
     * Guards the one-time user switch and auth flow in clientTick. It is set before any async work
     * starts, so the flow never begins twice, and only resetAuthState clears it.
     */
    private boolean mojangAuthAttempted = false;

    public Norvizo(IEventBus modBus) {
        instance = this;
        LOGGER.info("Norvizo initializing (neoforge)...");

        // Mod-bus registrations
        modBus.addListener(PetEntityTypes::onRegister);
        modBus.addListener(PetEntityTypes::onEntityAttributes);
        modBus.addListener(PetEntityTypes::onRegisterRenderers);
        modBus.addListener(PetEntityTypes::onAddLayers);
        modBus.addListener(ModKeybinds::onRegisterKeyMappings);
        modBus.addListener(BridgeManager::onRegisterPayloads);
        // The remaining initialisation waits for client setup and runs after the registration
        // listeners above are attached.
        modBus.addListener(this::onClientSetup);

        // Game-bus registrations
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> clientTick(Minecraft.getInstance()));
        // Draws the mod HUD after the vanilla GUI each frame, wrapping the event's GuiGraphics in
        // DrawContext.
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post e) -> renderHud(new DrawContext(e.getGuiGraphics())));
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers this block to the main thread after parallel mod setup, where entity
        // registration and config loading run one after another.
        event.enqueueWork(() -> {
            PetEntityTypes.register();
            commonInit();
            LOGGER.info("Norvizo initialized!");
        });
    }

    private void commonInit() {
        // Config is loaded first because the state manager, backend URL, token and spawn handler
        // all read from it.
        config = NorvizoConfig.load();
        stateManager = new PetStateManager(config);

        backendClient = new BackendClient();
        backendClient.setApiUrl(config.getApiUrl());

        // A stored token makes the client count as authenticated before it has been checked;
        // clientTick verifies it once a player exists.
        if (config.getAuthToken() != null) {
            backendClient.setAuthToken(config.getAuthToken());
            LOGGER.info("Restored auth token from config — will verify on first tick");
        }

        syncManager = new SyncManager();
        chatStore = new LocalChatStore();
        memoryStore = new PetMemoryStore();
        ownershipCache = new CosmeticOwnershipCache();
        ownershipCache.loadCatalog();
        spawnHandler = new PetSpawnHandler(stateManager, config);
        ModKeybinds.register();
        spawnHandler.register();
        bridgeManager = new BridgeManager();
        bridgeManager.register();
        new GameJournalReporter(backendClient).register();

        CosmeticOffsets.loadCustomOffsets();
        CosmeticModelRenderer.loadModel("top_hat");
        ServerListInjector.ensureServerExists();

        // Update check on startup
        UpdateChecker.check();
    }

    // ── TICK ──

    private void clientTick(Minecraft client) {
        // Runs once, on the first tick that has a player, because the account switch needs the
        // logged-in session and spawn scheduling checks for a loaded level.
        if (client.player != null && !mojangAuthAttempted) {
            mojangAuthAttempted = true;

            // Switch config to this user's account
            net.minecraft.client.User session = client.getUser();
            if (session != null && session.getProfileId() != null) {
                String uuid = session.getProfileId().toString();
                // The session UUID is stripped of dashes and lowercased before the comparison, so
                // the active UUID is expected in that form. On a match, the current config and
                // managers are kept untouched.
                if (!uuid.replace("-", "").toLowerCase().equals(NorvizoConfig.getActiveUserUuid())) {
                    // Everything built from the old config is rebuilt or repointed here: the state
                    // manager, spawn handler, API URL, token and custom offsets.
                    config = NorvizoConfig.switchUser(uuid);
                    stateManager = new PetStateManager(config);
                    spawnHandler.updateConfig(config, stateManager);
                    backendClient.setApiUrl(config.getApiUrl());
                    if (config.getAuthToken() != null) {
                        backendClient.setAuthToken(config.getAuthToken());
                    }
                    CosmeticOffsets.loadCustomOffsets();
                }
            }

            // At this point isAuthenticated reflects only a token restored from config or loaded
            // for the new user; the backend has not yet accepted it.
            if (backendClient.isAuthenticated()) {
                LOGGER.info("Verifying saved auth token...");
                WalletCache.invalidate();

                // Verification uses a fresh HttpClient with a 20-second timeout. The callbacks run
                // asynchronously, so this tick returns at once and later ticks run without auth
                // until the response arrives.
                java.net.http.HttpClient.newHttpClient()
                    .sendAsync(
                        java.net.http.HttpRequest.newBuilder()
                            .uri(java.net.URI.create(backendClient.getApiUrl() + "/auth/me"))
                            .header("Authorization", "Bearer " + backendClient.getAuthToken())
                            .timeout(java.time.Duration.ofSeconds(20))
                            .GET().build(),
                        java.net.http.HttpResponse.BodyHandlers.ofString()
                    )
                    .thenAcceptAsync(resp -> {
                        if (resp.statusCode() == 200) {
                            LOGGER.info("Saved token verified OK");
                            syncManager.startSSE();
                            ownershipCache.refresh();
                            startPresence();

                            // A spawn is scheduled only when a pet type is selected, no pet entity
                            // exists yet, and the world is loaded.
                            if (config.getSelectedPetType() != null && spawnHandler.getPetEntity() == null && client.level != null) {
                                spawnHandler.scheduleSpawn(40);
                            }
                        } else {
                            LOGGER.warn("Saved token invalid ({}), re-authenticating...", resp.statusCode());
                            // The rejected token is cleared from both the client and the config
                            // before the Mojang retry, so the retry cannot reuse it; the event
                            // stream tickSync opened with it is closed, so the retry reopens it.
                            backendClient.setAuthToken(null);
                            config.setAuthToken(null);
                            syncManager.stopSSE();
                            doMojangAuth();
                        }
                    }, client::execute) // the reply is handled on the game thread, beside the tick code
                    .exceptionally(e -> {
                        // A network failure or timeout is handled the same way as a rejected
                        // token.
                        LOGGER.warn("Token verify failed: {}, re-authenticating...", e.getMessage());
                        backendClient.setAuthToken(null);
                        config.setAuthToken(null);
                        syncManager.stopSSE();
                        doMojangAuth();
                        return null;
                    });
            } else {
                doMojangAuth();
            }
        }

        // These calls run on every tick, whether or not auth has finished; presence ticks only
        // after startPresence has created it.
        com.norvizo.entity.PetBehaviorManager.tick();
        PetInteractionHandler.tick();
        com.norvizo.emotes.EmoteShortcuts.tick();
        KeepsakeHunt.tick();
        PumpkinHollow.tick();
        syncManager.tickSync();
        if (presenceManager != null) presenceManager.tick();
    }

    // ── HUD ──

    private void renderHud(DrawContext ctx) {
        PetHudOverlay.render(ctx);
        QuickChatHud.render(ctx);
    }

    // ── ACCESSORS ──

    public static Norvizo getInstance() { return instance; }
    public NorvizoConfig getConfig() { return config; }
    public PetStateManager getStateManager() { return stateManager; }
    public PetSpawnHandler getSpawnHandler() { return spawnHandler; }
    public BackendClient getBackendClient() { return backendClient; }
    public SyncManager getSyncManager() { return syncManager; }
    public LocalChatStore getChatStore() { return chatStore; }
    public PetMemoryStore getMemoryStore() { return memoryStore; }
    public CosmeticOwnershipCache getOwnershipCache() { return ownershipCache; }

    /**
     * Clearing the flag makes the next tick with a player repeat the user switch and the whole
     * authentication flow.
     */
    public void resetAuthState() { mojangAuthAttempted = false; }

    private void startPresence() {
        // Creates the manager lazily and only once; later successful auths reuse it and call start
        // again.
        if (presenceManager == null) presenceManager = new PetPresenceManager();
        presenceManager.start();
    }

    public PetPresenceManager getPresenceManager() { return presenceManager; }
    public BridgeManager getBridgeManager() { return bridgeManager; }

    private void doMojangAuth() {
        LOGGER.info("Attempting Mojang session auth...");
        // Nothing retries on failure: mojangAuthAttempted stays set, so the client stays offline
        // until resetAuthState is called.
        backendClient.authenticateWithMojang().thenAccept(success -> {
            if (success) {
                LOGGER.info("Session auth succeeded!");
                net.minecraft.client.User session = Minecraft.getInstance().getUser();
                if (session != null && session.getProfileId() != null) {
                    String uuid = session.getProfileId().toString();
                    // Unlike in clientTick, the switch here is unconditional and reloads the
                    // session user's config even if that user is already active.
                    config = NorvizoConfig.switchUser(uuid);
                    stateManager = new PetStateManager(config);
                    spawnHandler.updateConfig(config, stateManager);
                    CosmeticOffsets.loadCustomOffsets();
                }
                // The new token is written after the switch, so it is saved into the authenticated
                // user's config rather than the previous one.
                config.setAuthToken(backendClient.getAuthToken());
                config.save();
                syncManager.startSSE();
                ownershipCache.refresh();
                startPresence();

                if (config.getSelectedPetType() != null
                        && spawnHandler.getPetEntity() == null
                        && Minecraft.getInstance().level != null) {
                    LOGGER.info("Auth complete — scheduling pet spawn for {}", config.getSelectedPetType().getDisplayName());
                    spawnHandler.scheduleSpawn(40);
                }
            } else {
                LOGGER.warn("Session auth failed — running offline");
            }
        });
    }
}
