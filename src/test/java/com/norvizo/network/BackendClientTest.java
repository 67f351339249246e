package com.norvizo.network;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The journal's POST: a refused connection gives a non-2xx result, never a failed future. */
class BackendClientTest {

    @Test
    void postJsonForResponseOnARefusedConnection() throws Exception {
        BackendClient client = new BackendClient();
        client.setApiUrl("http://127.0.0.1:1");
        BackendClient.JsonResult result = client.postJsonForResponse("/games/events", new JsonObject())
                .get(20, TimeUnit.SECONDS);
        assertFalse(result.status() >= 200 && result.status() < 300);
    }
}
