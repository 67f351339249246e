package com.norvizo;

import standin.backend.BackendServer;
import standin.host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * One stand-in host and one backend replacement for the whole test run: the mod is started once,
 * as the loader starts it, and every test drives it through the host's commands. The start itself
 * has no player and the default (unreachable) API address; the legacy config file points the
 * account config made at the first join at the backend replacement.
 */
public final class TestGame {
    private static Host host;
    private static BackendServer backend;
    private static Path gameDir;

    private TestGame() {}

    public static synchronized Host host() throws Exception {
        if (host != null) return host;
        backend = BackendServer.start(0);
        System.setProperty("norvizo.sessionUrl", backend.baseUrl() + "/session/minecraft/join");
        System.setProperty("norvizo.modrinthUrl", backend.baseUrl() + "/v2");
        gameDir = Files.createTempDirectory("norvizo-game");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/norvizo.json"), "{\"apiUrl\": \"" + backend.baseUrl() + "\"}");
        host = new Host();
        host.start(Map.of("gameDir", gameDir.toString(), "username", "Tester",
                "uuid", "0f0e0d0c-0b0a-4908-8706-050403020100"));
        return host;
    }

    public static BackendServer backend() throws Exception {
        host();
        return backend;
    }

    public static Path gameDir() throws Exception {
        host();
        return gameDir;
    }

    /** Runs host commands, one a line. */
    public static void run(String... commands) throws Exception {
        for (String command : commands) host().command(command);
    }

    /** Ticks until the condition holds (replies from the backend arrive on other threads). */
    public static boolean tickUntil(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host().tick(1);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
