package com.norvizo;

import com.norvizo.journal.GameJournalReporter;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The journal reporter, registered at start, samples the game (a level milestone), takes
 *  pet actions (rate-limited), and a flush to /games/events shows the treats earned in chat. */
class JournalTest {

    @Test
    void aLevelMilestoneAndAPetActionAreQueuedAndTheirFlushShowsTheTreatsInChat() throws Exception {
        ShopKit.signedIn();
        GameJournalReporter journal = GameJournalReporter.get();
        assertNotNull(journal);
        TestGame.run("world health 20", "world biome minecraft:plains", "world xplevel 0", "tick 20");
        assertTrue(TestGame.tickUntil(() -> {
            journal.flush();
            return journal.pending() == 0;
        }, 10000), "backlog sent");
        int balance = ShopKit.balance();

        standin.Recorder.drain();
        TestGame.run("world xplevel 7", "tick 20"); // crosses 5: one level_up event
        GameJournalReporter.petAction("emote", "wave");
        GameJournalReporter.petAction("emote", "wave"); // within ten minutes: dropped
        journal.flush();
        List<String> events = new ArrayList<>();
        assertTrue(TestGame.tickUntil(() -> {
            events.addAll(standin.Recorder.drain());
            return journal.pending() == 0 && events.stream().anyMatch(e -> e.contains("treat (pet)"));
        }, 10000), events.toString());
        assertEquals(1, events.stream().filter(e -> e.equals("chat: [Norvizo] +1 treat (pet)")).count(), events.toString());
        assertTrue(events.contains("chat: [Norvizo] +5 treats (level up)"), events.toString());
        assertEquals(balance + 6, ShopKit.balance());
    }
}
