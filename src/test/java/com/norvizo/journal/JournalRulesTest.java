/*
 * Exercises the journal's parts: a capped event queue and a first-seen set, both saved to and
 * loaded from JSON, the level-milestone check and play-reward parsing. Each loader and parser gets
 * malformed JSON and must skip the bad parts instead of failing.
 */
package com.norvizo.journal;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The journal's queue, first-seen set, level milestones and play rewards. */
class JournalRulesTest {

    @Test
    void theQueueKeepsTheNewestUpToItsCapRemovesAcknowledgedIdsAndSkipsCorruptEntriesOnLoad() throws Exception {
        JournalQueue queue = new JournalQueue(3);
        // With a cap of 3, adding e1 to e4 drops e1, the oldest.
        for (int i = 1; i <= 4; i++) queue.add(JournalEvent.now("e" + i, Map.of("n", i)));
        // peek leaves events queued: e3 is still there after e2 is removed.
        List<JournalEvent> batch = queue.peek(2);
        assertEquals(List.of("e2", "e3"), batch.stream().map(JournalEvent::kind).toList());
        queue.remove(List.of(batch.get(0).id(), "unknown"));
        assertEquals(List.of("e3", "e4"), queue.snapshot().stream().map(JournalEvent::kind).toList());

        // Folder q does not exist yet, so save must create it.
        Path file = Files.createTempDirectory("journal").resolve("q/journal-queue.json");
        queue.save(file);
        JournalQueue loaded = new JournalQueue();
        loaded.load(file);
        assertEquals(queue.toJson(), loaded.toJson());
        // Only the first entry survives: one lacks an id and one is a bare number. The two events
        // read by load are replaced, not added to.
        loaded.loadJson("[{\"id\":\"a\",\"kind\":\"found\",\"at\":1.5,\"data\":{\"count\":3.0,\"f\":2.5,\"first\":true,\"item\":\"diamond\"}},"
                + "{\"kind\":\"no id\"}, 7]");
        assertEquals(1, loaded.size());
        // 3.0 must load as Integer 3 to equal Map.of, while 2.5 stays a Double.
        assertEquals(Map.of("count", 3, "f", 2.5, "first", true, "item", "diamond"), loaded.peek(1).get(0).data());
    }

    @Test
    void theSeenSetReportsAFirstSightingOnceAndSurvivesASaveAndLoad() throws Exception {
        SeenSet seen = new SeenSet();
        assertTrue(seen.markSeen("items", "diamond"));
        assertFalse(seen.markSeen("items", "diamond"));
        assertFalse(seen.contains("biomes", "diamond"));
        Path file = Files.createTempDirectory("journal").resolve("journal-seen.json");
        seen.save(file);
        SeenSet loaded = new SeenSet();
        loaded.load(file);
        assertTrue(loaded.contains("items", "diamond"));
        // A bare name has no parent folder, and both saves must still succeed.
        Path bare = Path.of("journal-seen-" + System.nanoTime() + ".json"); // a bare name in the working folder
        try {
            seen.save(bare);
            new JournalQueue().save(bare);
        } finally {
            Files.deleteIfExists(bare);
        }
        // Bad items and categories are skipped, and the earlier diamond is gone, so loadJson
        // replaces rather than merges.
        loaded.loadJson("{\"biomes\":[\"meadow\",[\"x\"],null],\"items\":\"diamond\"}");
        assertTrue(loaded.contains("biomes", "meadow"));
        assertFalse(loaded.contains("items", "diamond"));
    }

    @Test
    void levelMilestonesAndPlayRewards() {
        // Between 4 and 11 the multiples of 5 are 5 and 10, and the higher one is returned.
        assertEquals(10, Milestones.crossedUpward(4, 11, 5));
        assertEquals(-1, Milestones.crossedUpward(10, 14, 5));
        assertEquals(-1, Milestones.crossedUpward(12, 3, 5));

        String two = "{\"treats\":6,\"rewards\":[{\"message\":\" +5 treats (level up) \"},{\"message\":\"+1 treat (pet)\"},{\"message\":\"\"},3]}";
        // Messages are trimmed, and the empty message and the non-object 3 are dropped.
        assertEquals(List.of("+5 treats (level up)", "+1 treat (pet)"), PlayRewards.parse(two).chatLines());
        String four = "{\"treats\":4,\"rewards\":[{\"message\":\"a\"},{\"message\":\"b\"},{\"message\":\"c\"},{\"message\":\"d\"}]}";
        // With four rewards the lines collapse into one summary naming the treat total.
        assertEquals(List.of("You earned 4 treats from playing."), PlayRewards.parse(four).chatLines());
        assertEquals(List.of("You earned 1 treat from playing."), PlayRewards.parse("{\"treats\":1}").chatLines());
        for (String none : new String[] {"{\"treats\":0,\"rewards\":[{\"message\":\"x\"}]}", "{\"treats\":\"many\"}", "[1]", "{", null}) {
            assertEquals(List.of(), PlayRewards.parse(none).chatLines(), none);
        }
    }
}
