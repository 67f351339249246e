/*
 * Holds journal events that are waiting for delivery in a bounded, synchronized first-in-first-out
 * queue, and saves it to and loads it from a JSON array file. Adding past the cap evicts the
 * oldest events. peek returns a batch without removing it, and remove drops exactly the ids the
 * server accepted, so a failed send leaves everything in place. Every method that touches the
 * deque is synchronized, because additions on the client thread and removals from response
 * callbacks can overlap.
 */
package com.norvizo.journal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bounded FIFO of journal events awaiting delivery, persisted to disk as a
 * JSON array.
 *
 * <p>The flusher {@link #peek}s, POSTs, and {@link #remove}s only on 2xx.
 * Overflow drops the oldest events.
 */
public final class JournalQueue {

    /** Default cap on queued events. */
    public static final int MAX_EVENTS = 500;

    /**
     * One shared instance is enough because toJson only serializes a JsonArray that has already
     * been built.
     */
    private static final Gson GSON = new Gson();

    /**
     * Oldest event at the head, newest at the tail.
     */
    private final ArrayDeque<JournalEvent> events = new ArrayDeque<>();
    private final int cap;

    public JournalQueue() {
        this(MAX_EVENTS);
    }

    public JournalQueue(int cap) {
        // A cap below 1 is raised to 1, so the queue always keeps at least the newest event.
        this.cap = Math.max(1, cap);
    }

    /** Append, evicting the oldest event if the cap is reached. */
    public synchronized void add(JournalEvent event) {
        // The new event is added before trimming, so with cap 500 the 501st add evicts the oldest
        // event and always keeps the new one.
        events.addLast(event);
        while (events.size() > cap) {
            events.pollFirst();
        }
    }

    public synchronized int size() {
        return events.size();
    }

    public synchronized boolean isEmpty() {
        return events.isEmpty();
    }

    /** The oldest up-to-{@code n} events, oldest first (batch to flush). */
    public synchronized List<JournalEvent> peek(int n) {
        // The capacity is sized to the smaller of n and the queue length, so peeking 50 from a
        // queue of 3 returns a list of 3.
        List<JournalEvent> out = new ArrayList<>(Math.min(n, events.size()));
        for (JournalEvent e : events) {
            if (out.size() >= n) break;
            out.add(e);
        }
        return out;
    }

    /** Dequeue acknowledged events by id (after a 2xx). */
    public synchronized void remove(Collection<String> ids) {
        // A hash set makes each removeIf check constant-time; unknown ids are ignored, and so are
        // ids already evicted by the cap.
        Set<String> set = new HashSet<>(ids);
        events.removeIf(e -> set.contains(e.id()));
    }

    /** Snapshot in queue order. */
    public synchronized List<JournalEvent> snapshot() {
        // Returns a copy, so later changes to the queue do not affect it.
        return new ArrayList<>(events);
    }

    /**
     * Serializing under the lock gives a consistent snapshot even while events are added
     * concurrently.
     */
    public synchronized String toJson() {
        JsonArray arr = new JsonArray();
        for (JournalEvent e : events) {
            arr.add(e.toJson());
        }
        return GSON.toJson(arr);
    }

    /** Replaces the queue; malformed entries are skipped, not fatal. */
    public synchronized void loadJson(String json) {
        // Clears first, so a blank, non-array or unreadable file leaves an empty queue rather than
        // the old contents.
        events.clear();
        if (json == null || json.isBlank()) return;
        // Invalid JSON throws from here with the queue already cleared; register catches this and
        // logs it.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonArray()) return;
        for (JsonElement el : root.getAsJsonArray()) {
            if (!el.isJsonObject()) continue;
            JournalEvent e = JournalEvent.fromJson(el.getAsJsonObject());
            // Entries that are not objects or that fromJson rejects are skipped.
            if (e != null) add(e); // add() also enforces the cap
        }
    }

    public void save(Path file) throws IOException {
        // Creates the parent directory on first save; the whole file is overwritten with the
        // current queue.
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.writeString(file, toJson());
    }

    public void load(Path file) throws IOException {
        // With no file yet, the queue is left as it is rather than cleared.
        if (!Files.exists(file)) return;
        loadJson(Files.readString(file));
    }
}
