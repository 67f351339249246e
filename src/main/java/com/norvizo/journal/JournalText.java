/*
 * Normalizes raw game strings (chat messages, registry ids, connection addresses and health
 * values) into short text for journal events. It uses only the JDK. Each helper is a stateless
 * static function that accepts null. Unusable input collapses to the word "unknown" instead of
 * throwing, so callers can pass values straight through.
 */
package com.norvizo.journal;

/**
 * Shared formatting helpers for journal events, free of game dependencies.
 */
public final class JournalText {
    private JournalText() {}

    /** Strips a leading player name (case-insensitive, followed by whitespace or the end)
     *  from a chat message. Ends up "unknown" when nothing is left. */
    public static String stripPlayerName(String message, String playerName) {
        if (message == null) return "unknown";
        String t = message.strip();
        if (playerName != null && !playerName.isBlank()) {
            String prefix = playerName.strip();
            // This is a case-insensitive prefix match plus a boundary check. With name "abc", "ABC
            // hi" becomes "hi", while "abcd hi" stays whole because the character after the prefix
            // is not whitespace. A message that is only the name strips to empty and so returns
            // "unknown".
            if (t.regionMatches(true, 0, prefix, 0, prefix.length())
                    && (t.length() == prefix.length()
                        || Character.isWhitespace(t.charAt(prefix.length())))) {
                t = t.substring(prefix.length()).strip();
            }
        }
        return t.isEmpty() ? "unknown" : t;
    }

    /** {@code minecraft:stone} → {@code stone}; other namespaces pass through whole. */
    public static String pathOf(String registryId) {
        if (registryId == null) return "unknown";
        if (registryId.startsWith("minecraft:")) {
            return registryId.substring("minecraft:".length());
        }
        return registryId;
    }

    /** {@code "/203.0.113.10:27893"} → {@code 203.0.113.10}; {@code "[2001:db8::1]:25565"} →
     *  {@code 2001:db8::1}; host:port keeps the host. Lowercased; "unknown" for an
     *  empty address. */
    public static String hostOf(String address) {
        if (address == null) return "unknown";
        String a = address.strip();
        // Socket address strings may put a slash before the host, so it is dropped first.
        if (a.startsWith("/")) a = a.substring(1);
        if (a.startsWith("[")) {
            int close = a.indexOf(']');
            // Without a closing bracket the text is kept whole, bracket included.
            if (close > 0) {
                a = a.substring(1, close);
            }
        } else {
            int colon = a.indexOf(':');
            // Exactly one colon means host:port. A bare IPv6 address has several colons and is
            // kept whole.
            if (colon >= 0 && colon == a.lastIndexOf(':')) {
                a = a.substring(0, colon);                    // host:port → host
            }
        }
        a = a.toLowerCase();
        return a.isEmpty() ? "unknown" : a;
    }

    /** Vanilla health is tracked in half-heart units; one heart = 2 units. */
    public static double hearts(float halfHeartUnits) {
        // Math.round on a float gives the nearest whole unit, so 7.4 units rounds to 7, which is
        // 3.5 hearts.
        return Math.round(halfHeartUnits) / 2.0;
    }
}
