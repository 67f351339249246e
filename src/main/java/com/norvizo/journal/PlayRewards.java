/*
 * Turns a JSON play response into a treat count and a few chat lines. parse reads a positive
 * "treats" number and the trimmed, non-blank "message" strings of the objects in "rewards".
 * Anything else gives the shared empty instance. chatLines then picks between those messages and a
 * generated summary.
 */
package com.norvizo.journal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Treats and reward messages parsed from a play response.
 *
 * Tolerant by construction: any missing or malformed field yields {@link #NONE}.
 */
public record PlayRewards(int treats, List<String> messages) {

    /** More messages than this fall back to a single summary line. */
    static final int MAX_LINES = 3;

    /**
     * Shared result for every rejected body: zero treats and no messages, so chatLines returns
     * nothing for it.
     */
    private static final PlayRewards NONE = new PlayRewards(0, List.of());

    public static PlayRewards parse(String body) {
        try {
            if (body == null || body.isBlank()) {
                return NONE;
            }
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) {
                return NONE;
            }
            JsonObject json = root.getAsJsonObject();

            JsonElement treatsNode = json.get("treats");
            // A primitive that is not numeric makes getAsInt throw, and the catch below turns that
            // into NONE. A number-like string such as "5" is accepted.
            if (treatsNode == null || !treatsNode.isJsonPrimitive()) {
                return NONE;
            }
            int treats = treatsNode.getAsInt();
            // Zero or negative treats discard the whole response, messages included.
            if (treats <= 0) {
                return NONE;
            }

            List<String> messages = new ArrayList<>();
            JsonElement rewards = json.get("rewards");
            // A missing or non-array "rewards" still gives a valid result with treats and no
            // messages. Non-object entries, and entries without a non-blank string message, are
            // skipped.
            if (rewards != null && rewards.isJsonArray()) {
                for (JsonElement item : rewards.getAsJsonArray()) {
                    if (!item.isJsonObject()) {
                        continue;
                    }
                    JsonElement messageNode = item.getAsJsonObject().get("message");
                    if (messageNode != null && messageNode.isJsonPrimitive()
                            && messageNode.getAsJsonPrimitive().isString()
                            && !messageNode.getAsString().isBlank()) {
                        messages.add(messageNode.getAsString().trim());
                    }
                }
            }
            // List.copyOf makes the stored list unmodifiable, so chatLines can return it directly.
            return new PlayRewards(treats, List.copyOf(messages));
        } catch (Exception e) {
            return NONE;   // a malformed body yields no rewards
        }
    }

    /** The lines to show in chat: the reward messages, or a single summary line when
     *  there are none or too many. */
    public List<String> chatLines() {
        if (treats <= 0) {
            return List.of();
        }
        // For example, 3 treats with 4 messages gives "You earned 3 treats from playing.". A treat
        // count of 1 uses the singular.
        if (messages.isEmpty() || messages.size() > MAX_LINES) {
            return List.of("You earned " + treats
                    + (treats == 1 ? " treat" : " treats") + " from playing.");
        }
        return messages;
    }
}
