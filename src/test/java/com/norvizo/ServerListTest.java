package com.norvizo;

import com.norvizo.server.ServerListInjector;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The start adds the HarborCraft entry to servers.dat; a later start finds it and adds none. */
class ServerListTest {

    @Test
    void harborCraftIsAddedOnceAcrossTwoStarts() throws Exception {
        Path servers = TestGame.gameDir().resolve("servers.dat");
        assertEquals("HarborCraft\tharborcraft.example\n", Files.readString(servers));

        // The next start (a new game session: the once-per-session flag is clear again).
        var injected = ServerListInjector.class.getDeclaredField("injected");
        injected.setAccessible(true);
        injected.set(null, false);
        ServerListInjector.ensureServerExists();
        assertEquals("HarborCraft\tharborcraft.example\n", Files.readString(servers));
    }
}
