/*
 * Checks the server key used to group presence: it is trimmed and lower-cased, and the leading
 * play. label, the port 25565 and any path are dropped. Another port stays, and null gives an
 * empty key.
 */
package com.norvizo.multiplayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Presence groups players by server: equivalent addresses give one canonical form. */
class ServerAddressTest {

    @Test
    void equivalentAddressesShareOneCanonicalForm() {
        assertEquals("server.net", PetPresenceManager.canonicalizeServerAddress(" Play.Server.net:25565/lobby"));
        assertEquals("server.net", PetPresenceManager.canonicalizeServerAddress("server.net"));
        assertEquals("server.net:25566", PetPresenceManager.canonicalizeServerAddress("play.server.net:25566"));
        assertEquals("", PetPresenceManager.canonicalizeServerAddress(null));
    }
}
