/*
 * Keeps a server-sent-events connection to the backend open on a daemon thread and passes
 * "data_changed" payloads to a callback on the Minecraft client thread. connect starts the loop,
 * which opens apiUrl + "/events/stream" with a bearer token, parses event and data lines, and
 * waits before reopening whenever the stream drops; disconnect stops it through the running flag
 * and a thread interrupt. The wasEverConnected and disconnectAnnounced flags make the player see
 * one yellow chat notice per outage after a first success, and one green notice when the stream
 * returns.
 */
package com.norvizo.network;

import com.norvizo.Norvizo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * SSE (Server-Sent Events) client that connects to the backend event stream.
 * Reconnects automatically with exponential backoff.
 */
public class EventStreamClient {

    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final AtomicBoolean wasEverConnected = new AtomicBoolean(false);
    private final AtomicBoolean disconnectAnnounced = new AtomicBoolean(false);
    private Thread streamThread;
    /**
     * Replaced only when connect actually starts a new loop.
     */
    private Consumer<String> onEvent;

    public void connect(String apiUrl, String token, Consumer<String> onEvent) {
        // A call while the loop is running is ignored entirely, including its new URL, token and
        // callback.
        if (running.get()) return;
        this.onEvent = onEvent;
        running.set(true);
        streamThread = new Thread(() -> {
            // Waits double after each pass and are capped at 30 s: 2000, 4000, 8000, 16000, then
            // 30000, since 32000 is capped.
            int retryDelay = 2000;
            while (running.get()) {
                try {
                    listenToStream(apiUrl + "/events/stream", token);
                    // Even after a clean end the loop still sleeps this 2 s before reopening, and
                    // the next wait is then 4000.
                    retryDelay = 2000; // reset after a stream that ended cleanly
                } catch (Exception e) {
                    if (running.get()) {
                        Norvizo.LOGGER.debug("SSE connection lost: {}", e.getMessage());
                    }
                }
                // disconnect() interrupted this thread: a later connect() may already run another
                if (Thread.currentThread().isInterrupted()) break;
                connected.set(false);
                // Needs one earlier successful connection, and the compare-and-set lets only the
                // first failed pass of an outage post the notice, not every retry.
                if (running.get() && wasEverConnected.get() && disconnectAnnounced.compareAndSet(false, true)) {
                    sendPlayerToast("Lost connection to backend. Retrying in background.", ChatFormatting.YELLOW);
                }
                if (running.get()) {
                    try { Thread.sleep(retryDelay); } catch (InterruptedException e) { break; }
                    retryDelay = Math.min(retryDelay * 2, 30000);
                }
            }
        }, "Norvizo-SSE");
        streamThread.setDaemon(true);
        streamThread.start();
        Norvizo.LOGGER.info("SSE client started");
    }

    private void listenToStream(String url, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setRequestProperty("Accept", "text/event-stream");
        conn.setConnectTimeout(10000);
        // If no line arrives for 35 s, readLine throws and the pass counts as a lost connection;
        // heartbeat events are what keep a quiet stream under this limit.
        conn.setReadTimeout(35000);

        int status = conn.getResponseCode();
        // Throwing sends the loop into its backoff, the same as a network error.
        if (status != 200) {
            Norvizo.LOGGER.warn("SSE connection failed: HTTP {}", status);
            conn.disconnect();
            throw new Exception("HTTP " + status);
        }

        connected.set(true);
        Norvizo.LOGGER.info("SSE connected to backend");
        // The green notice appears only if the loss was announced, and resetting the flag lets the
        // next outage be announced again.
        if (wasEverConnected.get() && disconnectAnnounced.compareAndSet(true, false)) {
            sendPlayerToast("Reconnected to server.", ChatFormatting.GREEN);
        }
        wasEverConnected.set(true);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            String currentEventType = null;
            // running and the interrupt flag are checked only between lines, so a stop takes
            // effect after the current readLine returns or times out.
            while (running.get() && !Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null) {
                // Prefixes must include the single space; "event: " is 7 characters and "data: "
                // is 6, hence the substring offsets, and lines such as "id:" or ":" comments fall
                // through unmatched.
                if (line.startsWith("event: ")) {
                    currentEventType = line.substring(7).trim();
                } else if (line.startsWith("data: ") && currentEventType != null) {
                    String data = line.substring(6).trim();
                    handleEvent(currentEventType, data);
                    // Clearing the type means only the first data line after an event line is
                    // delivered; further data lines are skipped until a new event line.
                    currentEventType = null;
                } else if (line.isEmpty()) {
                    currentEventType = null; // event boundary
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private void handleEvent(String eventType, String data) {
        switch (eventType) {
            case "connected" -> Norvizo.LOGGER.info("SSE: connected to event stream");
            case "data_changed" -> {
                Norvizo.LOGGER.info("SSE: data changed remotely, triggering sync");
                // The callback is posted to the Minecraft client thread, not run on the stream
                // thread.
                if (onEvent != null) {
                    // Run sync on the main thread via Minecraft
                    Minecraft.getInstance().execute(() -> onEvent.accept(data));
                }
            }
            // Arrives only to reset the read timeout; nothing else is done.
            case "heartbeat" -> { /* keepalive */ }
            default -> Norvizo.LOGGER.debug("SSE event: {} -> {}", eventType, data);
        }
    }

    public void disconnect() {
        running.set(false);
        connected.set(false);
        // Clearing the reference lets the next connect start a fresh thread.
        if (streamThread != null) {
            streamThread.interrupt();
            streamThread = null;
        }
        Norvizo.LOGGER.info("SSE client disconnected");
    }

    public boolean isConnected() {
        return connected.get();
    }

    public boolean isRunning() {
        return running.get();
    }

    private static void sendPlayerToast(String message, ChatFormatting color) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        // Posted to the client thread, where a missing player, such as outside a world, drops the
        // message silently.
        mc.execute(() -> {
            if (mc.player == null) {
                return;
            }
            Component msg = Component.literal("[Norvizo] ")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)
                    .append(Component.literal(message).withStyle(color));
            mc.player.sendSystemMessage(msg);
        });
    }
}
