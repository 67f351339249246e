/*
 * Stand-in host support (not a Minecraft class): records what the stand-in game would show or do
 * outside a screen (chat lines, toasts, sounds, particles, opened URLs, written files, payloads), so
 * the stand-in host can print it with its `events` command.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Recorder {
    private static final List<String> EVENTS = new ArrayList<>();

    private Recorder() {}

    /** Records one event, e.g. {@code event("chat", "hello")}. */
    public static synchronized void event(String kind, String text) {
        EVENTS.add(kind + ": " + text);
    }

    /** Returns and clears the events recorded since the last call. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(EVENTS);
        EVENTS.clear();
        return out;
    }
}
