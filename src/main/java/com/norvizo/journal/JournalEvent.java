/*
 * Holds one journal event as an immutable record with a random UUID id, a kind, a fractional
 * epoch-seconds timestamp and flat scalar data, and converts it to and from the JSON shape used
 * both for the wire and for the on-disk queue. now stamps and copies new events, toJson writes
 * them, and fromJson rebuilds them on load, dropping any entry it cannot read.
 */
package com.norvizo.journal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One Minecraft journal event, queued locally and flushed to the backend.
 *
 * <p>Shape: id, kind, epoch seconds and a flat map of scalar data values.
 *
 * @param at   epoch seconds
 * @param data flat map of boolean, number or string values
 */
public record JournalEvent(String id, String kind, double at, Map<String, Object> data) {

    /** Stamp "now": fresh id + wall-clock epoch seconds. */
    public static JournalEvent now(String kind, Map<String, Object> data) {
        // Dividing milliseconds by 1000.0 keeps sub-second precision, for example 1234 ms gives
        // 1.234. The data is copied into a LinkedHashMap, which keeps insertion order and detaches
        // it from the caller's map.
        return new JournalEvent(UUID.randomUUID().toString(), kind,
                System.currentTimeMillis() / 1000.0, new LinkedHashMap<>(data));
    }

    /**
     * Wire JSON. Numbers stay JSON numbers, booleans stay booleans, anything
     * else is stringified; null values are skipped.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("kind", kind);
        o.addProperty("at", at);
        JsonObject d = new JsonObject();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            // Null values are left out, so after a round trip the key is simply absent.
            if (v == null) continue;
            // Anything that is not a Boolean or Number, strings included, is written with
            // String.valueOf.
            if (v instanceof Boolean b) {
                d.addProperty(e.getKey(), b);
            } else if (v instanceof Number n) {
                d.addProperty(e.getKey(), n);
            } else {
                d.addProperty(e.getKey(), String.valueOf(v));
            }
        }
        o.add("data", d);
        return o;
    }

    /** Reverse of {@link #toJson()} for the persistent queue; null if malformed. */
    public static JournalEvent fromJson(JsonObject o) {
        try {
            // A missing or non-string id, kind or at throws here and is caught below.
            String id = o.get("id").getAsString();
            String kind = o.get("kind").getAsString();
            double at = o.get("at").getAsDouble();
            Map<String, Object> data = new LinkedHashMap<>();
            JsonElement d = o.get("data");
            if (d != null && d.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : d.getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonPrimitive()) continue;
                    JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                    if (p.isBoolean()) {
                        data.put(e.getKey(), p.getAsBoolean());
                    } else if (p.isNumber()) {
                        // JSON does not tell ints from doubles, so whole values with an absolute
                        // value below Integer.MAX_VALUE come back as int, for example 5.0 becomes
                        // 5, while 2.5 stays a double; the comparison is strict, so
                        // Integer.MAX_VALUE itself stays a double.
                        double num = p.getAsDouble();
                        // Whole numbers in int range come back as ints.
                        if (num == Math.rint(num) && Math.abs(num) < Integer.MAX_VALUE) {
                            data.put(e.getKey(), (int) num);
                        } else {
                            data.put(e.getKey(), num);
                        }
                    } else {
                        data.put(e.getKey(), p.getAsString());
                    }
                }
            }
            return new JournalEvent(id, kind, at, data);
        } catch (RuntimeException e) {
            // Returning null lets JournalQueue.loadJson skip this entry and keep the rest.
            return null; // corrupt entry — drop it, keep the rest of the queue
        }
    }
}
