package com.norvizo;

import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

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

    static KennelSlot slot() {
        return Norvizo.getInstance().getConfig().getKennelManager().getActiveSlot();
    }
}
