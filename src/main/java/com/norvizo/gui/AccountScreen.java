/*
 * Builds a centred account card that shows the local player and any spawned companion pet side by
 * side, followed by name, shortened UUID, tier badge, connection status and pet name. It also
 * offers two modal overlays drawn over the card: a sign-in prompt and a six-character link-code
 * entry. Both overlays are drawn in renderScreen and hit-tested in mouseClicked from the same
 * layout numbers, so those numbers must change together. Drag fields shared by the mouse handlers
 * turn the previews. Network results come back on background threads and are handed to the client
 * thread before any screen field is touched.
 */
package com.norvizo.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.Keys;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.data.CosmeticOwnershipCache;
import com.norvizo.network.BackendClient;
import com.norvizo.registry.PetType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unified Account screen — available offline and online.
 * Shows player info, pet preview, tier, connection status,
 * web dashboard button and web account linking.
 */
public class AccountScreen extends PetScreen {

    /**
     * The card is always this wide; button and overlay positions are all measured from its left
     * edge.
     */
    private static final int CARD_WIDTH = 260;
    private static final int CARD_PADDING = 8;

    /**
     * Derived by computeLayout, which runs in init for widget placement and again on every frame
     * so drawing follows the current window size.
     */
    private int cardX, cardY, cardH;
    private final Screen parent;

    // Rotation state for drag-to-rotate
    private float rotationYaw = -15f;
    /**
     * Pitch is clamped to ±30 in mouseDragged; yaw has no bound and keeps growing with repeated
     * drags.
     */
    private float rotationPitch = 0f;
    private boolean isDragging = false;
    private double dragLastX, dragLastY;

    public AccountScreen(Screen parent) {
        super(Component.literal("Account"));
        this.parent = parent;
    }

    private void computeLayout() {
        // The card is at most 320 tall and keeps an 8 px margin at top and bottom on short
        // windows. For example, height 200 gives cardH 184 and cardY 8, while height 480 gives
        // cardH 320 and cardY 80.
        cardH = Math.min(320, this.height - 16);
        cardX = (this.width - CARD_WIDTH) / 2;
        cardY = (this.height - cardH) / 2;
    }

    @Override
    protected void init() {
        super.init();
        computeLayout();

        // Back button (top-left)
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
            // Returns to whatever screen opened this one.
            Minecraft.getInstance().setScreen(parent);
        }).bounds(cardX + CARD_PADDING, cardY + 5, 55, 18).build());

        // Web dashboard button (top-right)
        boolean authed = Norvizo.getInstance().getBackendClient().isAuthenticated();
        addRenderableWidget(Button.builder(
                Component.literal(authed ? "Visit your Norvizo Home" : "Connect & Visit Web"),
                b -> handleWebButton()
        ).bounds(cardX + CARD_WIDTH - 155, cardY + 5, 145, 18).build());

        // "Link Web Account" button — only when authenticated
        if (authed) {
            // Toggling the link overlay always clears the typed code and the status, whether it is
            // opening or closing.
            addRenderableWidget(Button.builder(
                    Component.literal("Link Web Account"),
                    b -> {
                        showingLinkInput = !showingLinkInput;
                        linkCode = "";
                        linkStatus = "";
                    }
            ).bounds(cardX + 30, cardY + cardH - 28, 200, 18).build());
        }
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        computeLayout();

        // A translucent dark wash over the whole screen sits behind the card.
        g.fill(0, 0, this.width, this.height, 0xE0101010);

        g.fill(cardX, cardY, cardX + CARD_WIDTH, cardY + cardH, 0xFF151515);
        g.outline(cardX, cardY, CARD_WIDTH, cardH, 0xFF2A2A2A);

        // The 28 px header strip; the drag-to-rotate area in mouseClicked starts right below it.
        g.fill(cardX, cardY, cardX + CARD_WIDTH, cardY + 28, 0xFF1A1A1A);

        g.centeredText(font, Component.literal("Account"),
                cardX + CARD_WIDTH / 2, cardY + 9, 0xFFFFFFFF);

        // ── Player preview area ──
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            g.centeredText(font, Component.literal("Not in a world"),
                    cardX + CARD_WIDTH / 2, cardY + 100, 0xFF888888);
            // With no player there is nothing to preview, but the base drawing via callSuper still
            // runs on this early return, as it does at the end of the method.
            callSuper(g, mouseX, mouseY, partialTick);
            return;
        }

        int infoHeight = 85;
        int previewTop = cardY + 32;
        // The bottom 85 px of the card are reserved for the info lines. For example, with cardY 8
        // and cardH 184, the preview runs from 40 to 107. It is never shorter than 40 px.
        int previewBottom = cardY + cardH - infoHeight;
        if (previewBottom - previewTop < 40) previewBottom = previewTop + 40;

        int previewCenterX = cardX + CARD_WIDTH / 2;

        // Check for companion pet
        LivingEntity activePet = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        boolean hasPet = activePet != null;

        // Player entity, shifted left when a pet is shown
        int previewHeight = previewBottom - previewTop;
        // The player scale is a quarter of the preview height, clamped to 20..45. A 67 px preview
        // gives 67/4 = 16, which is raised to 20.
        int playerScale = Math.max(20, Math.min(45, previewHeight / 4));
        // With a pet, the player moves 30 px left and the pet is centred 45 px right, so the two
        // previews do not overlap.
        int playerCenterX = hasPet ? previewCenterX - 30 : previewCenterX;

        renderPlayerPreview(g, playerCenterX - 40, previewTop,
                playerCenterX + 40, previewBottom, playerScale, player);

        // Pet entity, rotated by dragging
        if (hasPet) {
            int petCenterX = previewCenterX + 45;
            int petScale = Math.max(15, Math.min(35, previewHeight / 5));
            // The pet uses rotationYaw + 15, so at the starting yaw of -15 it faces straight on
            // while still following later drags.
            EntityPreviewRenderer.renderEntityWithRotation(
                    g, petCenterX - 35, previewTop + 20,
                    petCenterX + 35, previewBottom,
                    petScale, rotationYaw + 15f, rotationPitch, activePet
            );
        }

        // ── Player info ──
        int infoY = previewBottom + 8;

        String name = player.getName().getString();
        g.centeredText(font, Component.literal(name),
                cardX + CARD_WIDTH / 2, infoY, 0xFFFFFFFF);
        infoY += 12;

        String uuid = player.getStringUUID();
        // A UUID string is 36 characters, so this keeps the first 18 and appends an ellipsis to
        // fit the card width.
        String shortUuid = uuid.length() > 18 ? uuid.substring(0, 18) + "..." : uuid;
        g.centeredText(font, Component.literal(shortUuid),
                cardX + CARD_WIDTH / 2, infoY, 0xFF555555);
        infoY += 14;

        // Tier badge
        CosmeticOwnershipCache cache = Norvizo.getInstance().getOwnershipCache();
        String tierName = cache.getUserTier();
        // Capitalises only the first letter, for example "plus" becomes "Plus".
        String tierLabel = tierName.substring(0, 1).toUpperCase() + tierName.substring(1);
        // Premium is orange and plus is blue; any other tier string falls through to green.
        int tierColor = switch (tierName) {
            case "premium" -> 0xFFFFAA00;
            case "plus" -> 0xFF44AAFF;
            default -> 0xFF44BB44;
        };
        int badgeW = font.width(tierLabel) + 12;
        int badgeX = cardX + (CARD_WIDTH - badgeW) / 2;
        g.fill(badgeX, infoY, badgeX + badgeW, infoY + 11, tierColor);
        g.centeredText(font, Component.literal(tierLabel),
                badgeX + badgeW / 2, infoY + 2, 0xFFFFFFFF);
        infoY += 14;

        // Status indicator
        boolean authed = Norvizo.getInstance().getBackendClient().isAuthenticated();
        String statusText = authed ? "Connected" : "Offline";
        int statusColor = authed ? 0xFF44BB44 : 0xFFBB4444;
        int dotSize = 6;
        int textW = font.width(statusText);
        // The status row is a 6 px dot, a 4 px gap, then the text. Its total width is what gets
        // centred on the card.
        int statusTotalW = dotSize + 4 + textW;
        int startX = cardX + (CARD_WIDTH - statusTotalW) / 2;
        g.fill(startX, infoY + 1, startX + dotSize, infoY + 1 + dotSize, statusColor);
        g.text(font, Component.literal(statusText), startX + dotSize + 4, infoY, 0xFFAAAAAA);

        infoY += 12;

        // Active pet info
        if (hasPet) {
            NorvizoConfig cfg = Norvizo.getInstance().getConfig();
            String petDisplayName = cfg.getPetName();
            PetType pt = cfg.getSelectedPetType();
            if (petDisplayName == null || petDisplayName.isEmpty()) {
                petDisplayName = pt != null ? pt.getId() : "Pet";
            }
            g.centeredText(font, Component.literal("Pet: " + petDisplayName),
                    cardX + CARD_WIDTH / 2, infoY, 0xFFAAAAFF);
        }

        // Auth prompt overlay
        if (showingAuthPrompt) {
            // The sign-in prompt geometry (220x60, button 95x18, 6 px from the bottom) is repeated
            // in mouseClicked for hit-testing.
            int promptW = 220, promptH = 60;
            int promptX = cardX + (CARD_WIDTH - promptW) / 2;
            int promptY = cardY + cardH / 2 - promptH / 2;

            g.fill(promptX, promptY, promptX + promptW, promptY + promptH, 0xF0111111);
            g.outline(promptX, promptY, promptW, promptH, 0xFF444444);

            g.centeredText(font, Component.literal(authStatus),
                    promptX + promptW / 2, promptY + 8, 0xFFFFFFFF);

            // Buttons
            int btnW = 95, btnH = 18;
            // Both buttons share one row. Sign In sits 5 px from the left edge and Visit Anyway 5
            // px from the right edge.
            int btnY = promptY + promptH - btnH - 6;

            // "Sign In" button
            boolean signInHover = mouseX >= promptX + 5 && mouseX <= promptX + 5 + btnW &&
                    mouseY >= btnY && mouseY <= btnY + btnH;
            g.fill(promptX + 5, btnY, promptX + 5 + btnW, btnY + btnH,
                    signInHover ? 0xFF336633 : 0xFF224422);
            g.centeredText(font, Component.literal("Sign In"),
                    promptX + 5 + btnW / 2, btnY + 5, 0xFF44FF44);

            // "Visit Anyway" button
            boolean visitHover = mouseX >= promptX + promptW - btnW - 5 && mouseX <= promptX + promptW - 5 &&
                    mouseY >= btnY && mouseY <= btnY + btnH;
            g.fill(promptX + promptW - btnW - 5, btnY, promptX + promptW - 5, btnY + btnH,
                    visitHover ? 0xFF333344 : 0xFF222233);
            g.centeredText(font, Component.literal("Visit Anyway"),
                    promptX + promptW - btnW / 2 - 5, btnY + 5, 0xFF8888FF);
        }

        // Link code input overlay
        if (showingLinkInput) {
            // The overlay grows from 70 to 85 px when a status line is shown. mouseClicked
            // recomputes the same height, so the Submit and Cancel hit boxes move with it.
            int promptW = 240, promptH = linkStatus.isEmpty() ? 70 : 85;
            int promptX = cardX + (CARD_WIDTH - promptW) / 2;
            int promptY = cardY + cardH / 2 - promptH / 2;

            g.fill(promptX, promptY, promptX + promptW, promptY + promptH, 0xF0111111);
            g.outline(promptX, promptY, promptW, promptH, 0xFF444444);

            g.centeredText(font, Component.literal("Enter link code from website:"),
                    promptX + promptW / 2, promptY + 6, 0xFFAAAAAA);

            // Code display
            String display = linkCode + (linkCode.length() < 6 ? "_" : "");
            g.centeredText(font, Component.literal(display),
                    promptX + promptW / 2, promptY + 22, 0xFFFFFFFF);

            // Status
            if (!linkStatus.isEmpty()) {
                // Text containing "Success" or "Linked" is green. Otherwise it is yellow while a
                // request is in flight (as with "Verifying...") and red for any other message.
                int sColor = linkStatus.contains("Success") || linkStatus.contains("Linked") ? 0xFF44FF44 : linkLoading ? 0xFFFFFF44 : 0xFFFF4444;
                g.centeredText(font, Component.literal(linkStatus),
                        promptX + promptW / 2, promptY + 38, sColor);
            }

            // Submit/Cancel buttons
            int btnY = promptY + promptH - 22;
            int btnW = 80;

            boolean submitHover = mouseX >= promptX + 10 && mouseX <= promptX + 10 + btnW && mouseY >= btnY && mouseY <= btnY + 16;
            g.fill(promptX + 10, btnY, promptX + 10 + btnW, btnY + 16, submitHover ? 0xFF336633 : 0xFF224422);
            g.centeredText(font, Component.literal(linkLoading ? "..." : "Submit"), promptX + 10 + btnW / 2, btnY + 4, 0xFF44FF44);

            boolean cancelHover = mouseX >= promptX + promptW - btnW - 10 && mouseX <= promptX + promptW - 10 && mouseY >= btnY && mouseY <= btnY + 16;
            g.fill(promptX + promptW - btnW - 10, btnY, promptX + promptW - 10, btnY + 16, cancelHover ? 0xFF443333 : 0xFF332222);
            g.centeredText(font, Component.literal("Cancel"), promptX + promptW - btnW / 2 - 10, btnY + 4, 0xFFFF6666);
        }

        // Disclaimer
        g.centeredText(font, Component.literal("Not an official Minecraft product. Not approved by or associated with Mojang or Microsoft."),
                this.width / 2, this.height - 12, 0x55AAAAAA);

        // The base drawing runs after the card and both overlays.
        callSuper(g, mouseX, mouseY, partialTick);
    }

    /**
     * Render a real player preview that looks in the direction set by the drag rotation.
     */
    private void renderPlayerPreview(DrawContext g, int x1, int y1, int x2, int y2, int entityScale, LocalPlayer player) {
        // If the entity render throws, the player's name is drawn in the middle of the box
        // instead.
        try {
            // Calculate eye position (upper area of preview) for mouse-follow
            float centerX = (x1 + x2) / 2f;
            float centerY = y1 + (y2 - y1) * 0.2f;
            // The preview turns its head toward a virtual mouse point offset from the upper fifth
            // of the box by twice the drag angles. At the starting yaw of -15 that point lies 30
            // px right of centre.
            float mouseX = centerX - rotationYaw * 2f;
            float mouseY = centerY - rotationPitch * 2f;

            g.renderEntityInInventory(x1, y1, x2, y2, entityScale, 0.0625f, mouseX, mouseY, player);
        } catch (Exception e) {
            // Fallback: just show player name
            g.centeredText(font, player.getName(), (x1 + x2) / 2, (y1 + y2) / 2, 0xFFFFFFFF);
        }
    }

    /**
     * Render player face from skin texture at a given position and size.
     */
    public static void renderPlayerFace(DrawContext g, int x, int y, int size) {
        // Does nothing when no player is loaded.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        g.drawPlayerFace(player.getSkin(), x, y, size);
    }

    // Auth prompt state
    private boolean showingAuthPrompt = false;
    /**
     * The message shown in the sign-in prompt; attemptAuth rewrites it as authentication
     * progresses.
     */
    private String authStatus = "";

    // Link code input state
    private boolean showingLinkInput = false;
    private String linkCode = "";
    private String linkStatus = "";
    /**
     * True from submission until the response or error is applied on the client thread. It blocks
     * repeat submissions and turns the Submit label into "...".
     */
    private boolean linkLoading = false;

    private void submitLinkCode() {
        // Only a full six-character code is sent, and never while another request is pending. This
        // guards against keyboard auto-submit and a Submit click firing together.
        if (linkCode.length() != 6 || linkLoading) return;
        linkLoading = true;
        linkStatus = "Verifying...";

        BackendClient backend = Norvizo.getInstance().getBackendClient();
        String apiUrl = backend.getApiUrl();
        String token = backend.getAuthToken();
        String mcUsername = Minecraft.getInstance().getUser().getName();
        // The code, URL, token and username are captured on the client thread before going async,
        // so later edits to linkCode cannot change the request already being sent.
        String code = linkCode;

        CompletableFuture.runAsync(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("code", code);
                body.addProperty("username", mcUsername);

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(apiUrl + "/auth/link/verify?confirm=true"))
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + token)
                        .POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(body)))
                        .timeout(Duration.ofSeconds(10))
                        .build();

                // Blocks the background thread for up to the 10 second timeout set on the request.
                HttpResponse<String> response = HttpClient.newHttpClient()
                        .send(request, HttpResponse.BodyHandlers.ofString());

                // Results are applied through the client executor because renderScreen and the
                // input handlers read these same fields on the client thread.
                Minecraft.getInstance().execute(() -> {
                    linkLoading = false;
                    if (response.statusCode() == 200) {
                        linkStatus = "Linked! Accounts merged.";
                        // Store the token returned for the merged account
                        try {
                            // On success the response may carry a replacement token for the merged
                            // account. When present, it goes into the backend client and into the
                            // saved config. If parsing fails, the success message still stands and
                            // the old token is kept.
                            JsonObject json = new Gson().fromJson(response.body(), JsonObject.class);
                            if (json.has("access_token")) {
                                backend.setAuthToken(json.get("access_token").getAsString());
                                Norvizo.getInstance().getConfig().setAuthToken(backend.getAuthToken());
                                Norvizo.getInstance().getConfig().save();
                            }
                        } catch (Exception ignored) {}
                    } else {
                        try {
                            // Failures show the server's "detail" field when the body is JSON,
                            // otherwise "Failed". A body that does not parse at all shows the
                            // status code instead, for example "Failed: 500".
                            JsonObject json = new Gson().fromJson(response.body(), JsonObject.class);
                            linkStatus = json.has("detail") ? json.get("detail").getAsString() : "Failed";
                        } catch (Exception ignored) {
                            linkStatus = "Failed: " + response.statusCode();
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request, including a timeout, ends
                // loading and reports a generic connection error.
                Minecraft.getInstance().execute(() -> {
                    linkLoading = false;
                    linkStatus = "Connection error";
                });
            }
        });
    }

    private void handleWebButton() {
        // Checked at click time rather than from the init-time label, so a session authenticated
        // since init goes straight to the dashboard.
        if (Norvizo.getInstance().getBackendClient().isAuthenticated()) {
            openWebDashboard();
        } else {
            // Show prompt asking to sign in
            showingAuthPrompt = true;
            authStatus = "Sign in with your Microsoft account?";
        }
    }

    private void attemptAuth() {
        // The prompt stays open while authentication runs. On success the new token is copied into
        // the config, the dashboard opens and the prompt closes. On failure the prompt remains
        // with a message so the player can still choose Visit Anyway.
        authStatus = "Connecting...";
        Norvizo.getInstance().getBackendClient().authenticateWithMojang()
                .thenAccept(success -> {
                    Minecraft.getInstance().execute(() -> {
                        if (success) {
                            authStatus = "Connected! Opening website...";
                            Norvizo.getInstance().getConfig().setAuthToken(
                                    Norvizo.getInstance().getBackendClient().getAuthToken());
                            openWebDashboard();
                            showingAuthPrompt = false;
                        } else {
                            authStatus = "Sign in failed. Visit without account?";
                        }
                    });
                });
    }

    private void openWebDashboard() {
        String token = Norvizo.getInstance().getBackendClient().getAuthToken();
        // Local dashboard unless the configured API uses the public host
        String baseUrl = "http://localhost:3000";
        // The dashboard base switches to the public host only when the configured API URL contains
        // that host name; otherwise it is the local address.
        String apiUrl = Norvizo.getInstance().getConfig().getApiUrl();
        if (apiUrl != null && apiUrl.contains("webhome.example")) {
            baseUrl = "https://webhome.example";
        }

        // When a token exists, it is passed to the dashboard as a login query parameter. Without
        // one, the bare base URL opens.
        String url = baseUrl + (token != null ? "/login?token=" + token : "");
        try {
            ShopPurchaseHelper.openUrl(url);
            // Only the base URL is logged, so the token in the query is kept out of the log.
            Norvizo.LOGGER.info("Opened web dashboard: {}", baseUrl);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to open web dashboard", e);
        }
    }

    // Handle keyboard input for link code
    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the link overlay is open, this branch returns true for every key, so nothing
        // reaches the base screen.
        if (showingLinkInput) {
            int keyCode = event.key();
            // Escape only hides the overlay and keeps the typed code, unlike the Cancel button,
            // which also clears it.
            if (keyCode == Keys.ESCAPE) {
                showingLinkInput = false;
                return true;
            }
            // Any edit clears the status line, which also shrinks the overlay back to 70 px.
            if (keyCode == Keys.BACKSPACE && !linkCode.isEmpty()) {
                linkCode = linkCode.substring(0, linkCode.length() - 1);
                linkStatus = "";
                return true;
            }
            if (keyCode == Keys.ENTER && linkCode.length() == 6) {
                submitLinkCode();
                return true;
            }
            if (keyCode == Keys.V && (event.modifiers() & Keys.MOD_CONTROL) != 0) { // Ctrl+V (Paste)
                try {
                    String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                    if (clipboard != null) {
                        // Pasted text is trimmed, upper-cased, stripped of anything outside A-Z
                        // and 0-9, then cut to the space left. For example, with "AB" typed, "
                        // cd-12 34 " becomes "CD1234", is cut to "CD12", making "ABCD12", which is
                        // submitted at once.
                        String cleaned = clipboard.trim().toUpperCase().replaceAll("[^A-Z0-9]", "");
                        int space = 6 - linkCode.length();
                        if (cleaned.length() > space) cleaned = cleaned.substring(0, space);
                        linkCode = linkCode + cleaned;
                        linkStatus = "";
                        if (linkCode.length() == 6) submitLinkCode();
                    }
                } catch (Exception ignored) {}
                return true;
            }
            // Accept A-Z and 0-9
            if (linkCode.length() < 6) {
                char ch = 0;
                // Assumes Keys.A..Keys.Z and Keys.NUM_0..Keys.NUM_9 are contiguous ranges, so the
                // offset from the first key gives the character. A ch of 0 means the key is not
                // alphanumeric.
                if (keyCode >= Keys.A && keyCode <= Keys.Z) ch = (char)('A' + (keyCode - Keys.A));
                else if (keyCode >= Keys.NUM_0 && keyCode <= Keys.NUM_9) ch = (char)('0' + (keyCode - Keys.NUM_0));
                if (ch != 0) {
                    linkCode += ch;
                    linkStatus = "";
                    // Reaching six characters submits immediately without waiting for Enter.
                    if (linkCode.length() == 6) submitLinkCode();
                    return true;
                }
            }
            return true; // Consume all other keys when input is showing
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Link input overlay buttons
        if (showingLinkInput && event.button() == 0) {
            // This geometry must match the link overlay drawn in renderScreen, including the 70/85
            // height switch.
            int promptW = 240, promptH = linkStatus.isEmpty() ? 70 : 85;
            int promptX = cardX + (CARD_WIDTH - promptW) / 2;
            int promptY = cardY + cardH / 2 - promptH / 2;
            int btnW = 80, btnY = promptY + promptH - 22;

            if (event.x() >= promptX + 10 && event.x() <= promptX + 10 + btnW && event.y() >= btnY && event.y() <= btnY + 16) {
                submitLinkCode();
                return true;
            }
            if (event.x() >= promptX + promptW - btnW - 10 && event.x() <= promptX + promptW - 10 && event.y() >= btnY && event.y() <= btnY + 16) {
                showingLinkInput = false;
                linkCode = "";
                linkStatus = "";
                return true;
            }
            // A left click anywhere else is swallowed while the overlay is open; only Submit or
            // Cancel react.
            return true;
        }
        // Check auth prompt buttons first
        if (showingAuthPrompt && event.button() == 0) {
            // Must match the sign-in prompt layout in renderScreen.
            int promptW = 220, promptH = 60;
            int promptX = cardX + (CARD_WIDTH - promptW) / 2;
            int promptY = cardY + cardH / 2 - promptH / 2;
            int btnW = 95, btnH = 18;
            int btnY = promptY + promptH - btnH - 6;

            if (event.x() >= promptX + 5 && event.x() <= promptX + 5 + btnW &&
                    event.y() >= btnY && event.y() <= btnY + btnH) {
                attemptAuth();
                return true;
            }
            if (event.x() >= promptX + promptW - btnW - 5 && event.x() <= promptX + promptW - 5 &&
                    event.y() >= btnY && event.y() <= btnY + btnH) {
                showingAuthPrompt = false;
                openWebDashboard(); // Visit anyway
                return true;
            }
            // Click outside prompt dismisses it
            if (event.x() < promptX || event.x() > promptX + promptW ||
                    event.y() < promptY || event.y() > promptY + promptH) {
                showingAuthPrompt = false;
                return true;
            }
            return true;
        }
        // Widgets get the click before drag handling, so buttons inside the drag area still work.
        if (super.mouseClicked(event, doubleClick)) return true;

        // Drag-to-rotate: only in the player preview area
        int ppTop = cardY + 28;
        // Dragging starts only between the header strip and 100 px above the card bottom, across
        // the full card width.
        int ppBottom = cardY + cardH - 100;
        if (event.button() == 0 && event.x() >= cardX && event.x() <= cardX + CARD_WIDTH
                && event.y() >= ppTop && event.y() <= ppBottom) {
            isDragging = true;
            dragLastX = event.x();
            dragLastY = event.y();
            // Also sets the screen's own dragging flag alongside this class's isDragging.
            this.setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (isDragging && event.button() == 0) {
            // Each pixel of mouse movement turns the view by 0.8 degrees, so a 50 px drag to the
            // right adds 40 to yaw.
            rotationYaw += (float)(event.x() - dragLastX) * 0.8f;
            rotationPitch += (float)(event.y() - dragLastY) * 0.8f;
            // Pitch is clamped to ±30 so the previews cannot be tipped over; yaw is left free.
            rotationPitch = Math.max(-30f, Math.min(30f, rotationPitch));
            dragLastX = event.x();
            dragLastY = event.y();
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends only a drag this screen started; other releases go to the base handler.
        if (event.button() == 0 && isDragging) {
            isDragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false; // Don't pause when in menu
    }
}
