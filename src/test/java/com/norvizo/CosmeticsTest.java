package com.norvizo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.entity.PetVariantHelper;
import com.norvizo.gui.CosmeticEditorScreen;
import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Cosmetics (reached from the Wardrobe sidebar): browse by slot, buy with treats (short of treats buys
 *  nothing), equip and unequip, skin variant and tint, the offset editor; the top bar balance. */
class CosmeticsTest {

    private static void openCosmetics(String slot) throws Exception {
        Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        TestGame.run("click Cosmetics", "click " + slot);
        // Lets the ownership refresh the screen starts land before anything is bought.
        TestGame.tickUntil(() -> false, 800);
    }

    /** Clicks "Get" and waits for what the purchase's reply leaves on the button. (An ownership
     *  refresh landing meanwhile may relabel the button early, so "Purchasing..." is no signal.) */
    private static void buy(String label) throws Exception {
        TestGame.run("click Get (");
        assertTrue(TestGame.tickUntil(() -> Norvizo.getInstance().getOwnershipCache().isLoaded()
                && label.equals(ShopKit.widget(label.substring(0, 3))), 10000), label);
    }

    @Test
    void buyEquipUnequipVariantTintAndEditor() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        ActivePet.ensure();
        openCosmetics("Weapon");
        ShopKit.clickText("Wooden Sword");
        assertFalse(mod.getOwnershipCache().isOwned("wooden_sword"));
        int balance = ShopKit.balance();
        if (balance < 70) ShopKit.earn(70 - balance);
        buy("Equip");
        assertTrue(mod.getOwnershipCache().isOwned("wooden_sword"));
        int left = ShopKit.balance();
        assertTrue(TestGame.tickUntil(() -> List.of(ScreenText.of().split("\n")).contains("\uD83E\uDDB4 " + left), 10000), "top bar balance");

        TestGame.run("click Equip");
        assertEquals("wooden_sword", mod.getStateManager().getEquippedCosmetics().getEquipped(CosmeticType.WEAPON).id());
        TestGame.run("click Unequip");
        assertNull(mod.getStateManager().getEquippedCosmetics().getEquipped(CosmeticType.WEAPON));

        // Short of treats: the server refuses, nothing is bought and the button offers it again.
        TestGame.run("click Trail");
        ShopKit.clickText("Heart Trail");
        assertTrue(left < 100);
        buy("Get (100 treats)");
        TestGame.run("wait 500");
        assertFalse(mod.getOwnershipCache().isOwned("heart_trail"));
        assertEquals(left, ShopKit.balance());

        List<PetVariantHelper.VariantInfo> variants =
                PetVariantHelper.getVariantsForType(mod.getStateManager().getPetType().getId());
        if (!variants.isEmpty()) {
            PetVariantHelper.VariantInfo v = variants.get(variants.get(1).id().equals(mod.getStateManager().getVariantId()) ? 0 : 1);
            ShopKit.clickText(v.displayName().length() > 5 ? v.displayName().substring(0, 4) + ".." : v.displayName());
            assertEquals(v.id(), mod.getStateManager().getVariantId());
            assertTrue(TestGame.tickUntil(() -> ActivePet.remoteSync().contains("\"variantId\":\"" + v.id() + "\""), 10000), "variant pushed");
        }
        mod.getStateManager().setTintColor(0);
        TestGame.run("click Trail");
        ShopKit.clickText("OFF");
        assertNotEquals(0, mod.getStateManager().getTintColor());
        int tint = mod.getStateManager().getTintColor();
        assertTrue(TestGame.tickUntil(() -> ActivePet.remoteSync().contains("\"tintColor\":" + tint), 10000), "tint pushed");
        ShopKit.clickText("ON");
        assertEquals(0, mod.getStateManager().getTintColor());
        // A gallery preview's opaque tint (alpha byte set) wins over the saved one until popped.
        mod.getStateManager().pushTintOverride(0xFF3366CC);
        assertEquals(0xFF3366CC, mod.getStateManager().getTintColor());
        mod.getStateManager().popTintOverride();
        assertEquals(0, mod.getStateManager().getTintColor());

        TestGame.run("click Editor");
        assertInstanceOf(CosmeticEditorScreen.class, Minecraft.getInstance().screen);
    }

    /** Another pet type: the grid's previews (Top Hat has a model) are built again for it. */
    @Test
    void gridPreviewsFollowThePetType() throws Exception {
        ActivePet.ensure();
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();
        int index = kennel.getActiveSlotIndex();
        KennelSlot home = kennel.getSlots().get(index);
        PetType other = home.getPetType() == PetType.FOX ? PetType.CAT : PetType.FOX;
        openCosmetics("Hat");
        KennelSlot swapped = new KennelSlot(other, "Other", List.of(), false);
        swapped.setActive(true);
        kennel.getSlots().set(index, swapped);
        config.saveKennel(kennel);
        try {
            openCosmetics("Hat");
            assertTrue(ScreenText.of().contains("[entity minecraft:" + other.getId() + "]"));
        } finally {
            kennel.getSlots().set(index, home);
            config.saveKennel(kennel);
        }
    }

    /** A purchase the server refuses for another reason keeps its message on the button. */
    @Test
    void aRefusedPurchaseKeepsTheServersMessageOnTheButton() throws Exception {
        ShopKit.signedIn();
        String bundled;
        try (InputStream in = getClass().getResourceAsStream("/catalog_cache.json")) {
            bundled = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonArray catalog = JsonParser.parseString(bundled).getAsJsonObject().getAsJsonArray("cosmetics");
        // An item this client's catalogue has and the server does not sell.
        JsonObject ghost = new JsonObject();
        ghost.addProperty("id", "ghost_trail");
        ghost.addProperty("name", "Ghost Trail");
        ghost.addProperty("slot", "trail");
        ghost.addProperty("price", 5);
        JsonArray withGhost = new JsonArray();
        withGhost.add(ghost);
        withGhost.addAll(catalog);
        CosmeticRegistry.loadFromCatalog(withGhost);
        try {
            openCosmetics("Trail");
            ShopKit.clickText("Ghost Trail");
            buy("Unknown item: unlock_ghost_trail");
        } finally {
            CosmeticRegistry.loadFromCatalog(catalog);
        }
    }
}
