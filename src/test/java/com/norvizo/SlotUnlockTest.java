package com.norvizo;

import com.norvizo.gui.KennelScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The kennel's slot unlock (/shop/unlock-slot): short of treats shows the server's message; with the
 *  treats earned the next slot opens and is saved. */
class SlotUnlockTest {

    @Test
    void shortOfTreatsShowsTheServersMessageThenEarnedTreatsUnlockTheSlot() throws Exception {
        Norvizo mod = ShopKit.signedIn();
        int slots = mod.getConfig().getKennelManager().getUnlockedSlots();
        Minecraft.getInstance().setScreen(new KennelScreen());
        TestGame.run("scroll -20"); // the locked slot is the last one
        ShopKit.clickText("Unlock");
        assertTrue(TestGame.tickUntil(() -> ScreenText.of().contains("Not enough treats"), 10000));
        Matcher m = Pattern.compile("need (\\d+), have (\\d+)").matcher(ScreenText.of());
        assertTrue(m.find());
        assertEquals(slots, mod.getConfig().getKennelManager().getUnlockedSlots());

        ShopKit.earn(Integer.parseInt(m.group(1)) - Integer.parseInt(m.group(2)));
        ShopKit.clickText("Unlock");
        assertTrue(TestGame.tickUntil(() -> ScreenText.of().contains("unlocked!"), 10000));
        assertEquals(slots + 1, mod.getConfig().getKennelManager().getUnlockedSlots());
        assertTrue(ShopKit.balance() < Integer.parseInt(m.group(1)));
    }
}
