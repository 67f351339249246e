/*
 * Records which ids have been seen in each category, guarded by the instance lock on every
 * in-memory method. markSeen both checks and records, returning true once per category and id
 * pair. toJson and loadJson convert to and from a JSON object keyed by category whose values are
 * id arrays. save and load wrap those with file I/O.
 */
package com.norvizo.journal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * First-seen tracking: ids grouped by free-form category strings, persisted as a
 * JSON object of arrays.
 */
public final class SeenSet {
    private static final Gson GSON = new Gson();

    /**
     * Maps each category to its ids. LinkedHashSet keeps ids in first-seen order for output, while
     * category order follows HashMap and is unspecified.
     */
    private final Map<String, Set<String>> sets = new HashMap<>();

    public synchronized boolean contains(String category, String id) {
        Set<String> ids = sets.get(category);
        return ids != null && ids.contains(id);
    }

    /** @return true if this was the first sighting */
    public synchronized boolean markSeen(String category, String id) {
        // Set.add returns false for a duplicate, so repeating a pair reports false and changes
        // nothing.
        return sets.computeIfAbsent(category, k -> new LinkedHashSet<>()).add(id);
    }

    public synchronized String toJson() {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Set<String>> e : sets.entrySet()) {
            JsonArray arr = new JsonArray();
            e.getValue().forEach(arr::add);
            object.add(e.getKey(), arr);
        }
        return GSON.toJson(object);
    }

    public synchronized void loadJson(String json) {
        // Clearing first makes a load replace rather than merge. Blank or non-object input leaves
        // the set empty, and unparseable JSON throws from the parser after the clear.
        sets.clear();
        if (json == null || json.isBlank()) {
            return;
        }
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                // Numbers and booleans are kept in their string form, while nested arrays, objects
                // and nulls are dropped.
                if (el.isJsonPrimitive()) {
                    ids.add(el.getAsString());
                }
            }
            sets.put(e.getKey(), ids);
        }
    }

    public void save(Path file) throws IOException {
        // Missing parent directories are created, then writeString creates or overwrites the file.
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.writeString(file, toJson());
    }

    public void load(Path file) throws IOException {
        // A missing file leaves the current contents in place, unlike loadJson, which always
        // clears.
        if (!Files.exists(file)) {
            return;
        }
        loadJson(Files.readString(file));
    }
}
