package com.norvizo;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** On join the bridge says hello; the server plugin's hello_ack turns on snapshots and
 *  positions of the pet, and a dismissed pet says goodbye. */
class BridgeTest {

    @Test
    void helloThenSnapshotAndPositionsThenGoodbye() throws Exception {
        ActivePet.ensure();
        TestGame.run("leave");
        standin.Recorder.drain();
        TestGame.run("join");
        List<String> sent = new ArrayList<>();
        assertTrue(TestGame.tickUntil(() -> {
            standin.Recorder.drain().stream().filter(e -> e.startsWith("payload: ")).forEach(sent::add);
            return sent.contains("payload: norvizo:snap") && sent.contains("payload: norvizo:pos");
        }, 15000), sent.toString());
        assertEquals("payload: norvizo:hello", sent.get(0));
        assertEquals(1, sent.stream().filter(e -> e.endsWith(":hello")).count());

        TestGame.run("key ;", "tick 2");
        assertTrue(standin.Recorder.drain().contains("payload: norvizo:bye"));
        TestGame.run("key ;", "tick 2");
        ActivePet.ensure();
    }
}
