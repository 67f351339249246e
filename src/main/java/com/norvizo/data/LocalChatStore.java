/*
 * Keeps chat histories per pet slot in memory, loading every slot file from the chat folder under
 * the config directory on first use and rewriting a slot's file after each added message. Each
 * history is capped at the newest 200 entries, and getRecentContext turns the tail of one into
 * role/content maps.
 */
package com.norvizo.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Handles local chat storage.
 * Chat history is stored to disk (norvizo/chats/slot_N.json in the config directory).
 */
public class LocalChatStore {
    private static final Gson GSON = new Gson();
    private static final int MAX_MESSAGES_PER_PET = 200;

    public record ChatEntry(String role, String content, long timestamp) {}

    private final Map<Integer, List<ChatEntry>> chatsBySlot = new HashMap<>();
    private boolean loaded = false;

    /**
     * Ensure chats are loaded from disk.
     */
    public void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a failed or partial load is not retried; later calls work from
        // whatever did load.
        loaded = true;

        Path dir = getChatDir();
        if (!Files.exists(dir)) return;

        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> p.toString().endsWith(".json"))
                .forEach(p -> {
                    try {
                        // A file named slot_3.json gives name slot_3 and slot 3. A name that is
                        // not slot_ followed by an integer throws NumberFormatException, and only
                        // that file is skipped with a warning.
                        String name = p.getFileName().toString().replace(".json", "");
                        int slot = Integer.parseInt(name.replace("slot_", ""));
                        String json = Files.readString(p);
                        Type listType = new TypeToken<List<ChatEntry>>() {}.getType();
                        List<ChatEntry> entries = GSON.fromJson(json, listType);
                        if (entries != null) {
                            chatsBySlot.put(slot, entries);
                        }
                    } catch (Exception e) {
                        Norvizo.LOGGER.warn("Failed to load chat file: {}", p, e);
                    }
                });
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to list chat directory", e);
        }
    }

    public List<ChatEntry> getMessages(int petSlot) {
        ensureLoaded();
        // A slot with no history gets a fresh empty list that is not stored in the map, so adding
        // to it has no lasting effect. A known slot returns the stored list itself.
        return chatsBySlot.getOrDefault(petSlot, new ArrayList<>());
    }

    public void addMessage(int petSlot, String role, String content) {
        ensureLoaded();
        var messages = chatsBySlot.computeIfAbsent(petSlot, k -> new ArrayList<>());
        messages.add(new ChatEntry(role, content, System.currentTimeMillis()));

        // Trim to max
        if (messages.size() > MAX_MESSAGES_PER_PET) {
            // With the cap at 200, the 201st message replaces the list with a new one holding
            // indices 1 to 200, dropping the oldest entry.
            chatsBySlot.put(petSlot,
                new ArrayList<>(messages.subList(messages.size() - MAX_MESSAGES_PER_PET, messages.size())));
        }

        saveSlot(petSlot);
    }

    private void saveSlot(int petSlot) {
        try {
            Path dir = getChatDir();
            Files.createDirectories(dir);
            Path file = dir.resolve("slot_" + petSlot + ".json");
            // Each save serializes the whole list for the slot and replaces the file.
            Files.writeString(file, GSON.toJson(chatsBySlot.get(petSlot)));
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to save chat for slot {}", petSlot, e);
        }
    }

    /**
     * Get chat history formatted for AI context (last N messages).
     */
    public List<Map<String, String>> getRecentContext(int petSlot, int limit) {
        List<ChatEntry> messages = getMessages(petSlot);
        // With 10 messages and a limit of 4, start is 6 and indices 6 to 9 are returned; a limit
        // larger than the size starts at 0.
        int start = Math.max(0, messages.size() - limit);
        List<Map<String, String>> context = new ArrayList<>();
        for (int i = start; i < messages.size(); i++) {
            ChatEntry e = messages.get(i);
            context.add(Map.of("role", e.role, "content", e.content));
        }
        return context;
    }

    private static Path getChatDir() {
        return PlatformConfig.configDir().resolve("norvizo").resolve("chats");
    }
}
