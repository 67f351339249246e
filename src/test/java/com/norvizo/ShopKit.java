package com.norvizo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** For the sign-in and shop tests: a signed-in player, treats earned as the journal earns them,
 *  the server's balance, and clicks on what the open screen draws. */
final class ShopKit {
    private ShopKit() {}

    /** In the world, signed in, ownership loaded. */
    static Norvizo signedIn() throws Exception {
        TestGame.host();
        if (Minecraft.getInstance().level == null) TestGame.run("join");
        Norvizo mod = Norvizo.getInstance();
        assertTrue(TestGame.tickUntil(() -> {
            if (!mod.getOwnershipCache().isLoaded()) mod.getOwnershipCache().refresh();
            return mod.getBackendClient().isAuthenticated() && mod.getConfig().getAuthToken() != null
                    && mod.getOwnershipCache().isLoaded();
        }, 20000), "signed in");
        return mod;
    }

    /** Play rewards for the account: one treat per accepted event, posted to /games/events. */
    static void earn(int treats) throws Exception {
        JsonArray events = new JsonArray();
        for (int i = 0; i < treats; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("id", UUID.randomUUID().toString());
            e.addProperty("kind", "found_item");
            events.add(e);
        }
        JsonObject body = new JsonObject();
        body.addProperty("game", "minecraft");
        body.add("events", events);
        assertEquals(200, Norvizo.getInstance().getBackendClient().postJsonForResponse("/games/events", body)
                .get(10, TimeUnit.SECONDS).status());
    }

    static int balance() throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(TestGame.backend().baseUrl() + "/shop/wallet"))
                .header("Authorization", "Bearer " + Norvizo.getInstance().getBackendClient().getAuthToken()).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject().get("treats").getAsInt();
    }

    /** Clicks the middle of the first text the open screen draws that equals the given one. */
    static void clickText(String text) throws Exception {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        Minecraft.getInstance().screen.extractRenderState(g, 0, 0, 0f);
        GuiGraphicsExtractor.Drawn d = g.drawn().stream().filter(x -> text.equals(x.text())).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + text));
        TestGame.run("click " + (d.x() + d.width() / 2) + " " + (d.y() + 4));
    }

    /** The label of the open screen's first visible widget whose label starts with the prefix, or null. */
    static String widget(String prefix) {
        return Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.visible && w.getMessage().getString().startsWith(prefix))
                .map(c -> ((AbstractWidget) c).getMessage().getString()).findFirst().orElse(null);
    }
}
