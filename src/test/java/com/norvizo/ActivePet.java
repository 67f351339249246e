package com.norvizo;

import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/** Puts the player in the world with a pet out, as adopting it in the Adopt screen does. */
final class ActivePet {
    private ActivePet() {}

    static LivingEntity ensure() throws Exception {
        TestGame.host();
        Norvizo mod = Norvizo.getInstance();
        if (Minecraft.getInstance().level == null) TestGame.run("join");
        Minecraft.getInstance().setScreen(null);
        // The first ticks switch to the account's config and sign in; both replace the config.
        TestGame.tickUntil(() -> Norvizo.getInstance().getConfig().getAuthToken() != null, 15000);
        KennelManager kennel = mod.getConfig().getKennelManager();
        if (kennel.getActiveSlot() == null) {
            int index = kennel.adoptPet(PetType.CAT, "Mochi", List.of(), false);
            if (index < 0) kennel.setActiveSlot(0);
            mod.getConfig().saveKennel(kennel);
            mod.getStateManager().loadFromActiveSlot();
            mod.getSpawnHandler().respawnPet();
        }
        if (mod.getConfig().isPetDismissed()) mod.getSpawnHandler().toggleDismiss();
        TestGame.tickUntil(() -> mod.getSpawnHandler().getPetEntity() != null, 10000);
        return mod.getSpawnHandler().getPetEntity();
    }

    /** The account's data as the backend holds it (GET /norvizo/sync). */
    static String remoteSync() {
        try {
            HttpRequest pull = HttpRequest.newBuilder(URI.create(TestGame.backend().baseUrl() + "/norvizo/sync"))
                    .header("Authorization", "Bearer " + Norvizo.getInstance().getConfig().getAuthToken()).build();
            return HttpClient.newHttpClient().send(pull, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            return "";
        }
    }

    static KennelSlot slot() {
        return Norvizo.getInstance().getConfig().getKennelManager().getActiveSlot();
    }
}
