/* Stand-in for the host class net.minecraft.client.KeyMapping: only what the mod calls, plus
 * click(keyCode) for the stand-in host to press a key. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int keyCode;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        synchronized (ALL) { ALL.add(this); }
    }

    public String getName() { return name; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: one press of the key; true when some mapping is bound to it. */
    public static boolean click(int keyCode) {
        boolean any = false;
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.keyCode == keyCode) {
                    mapping.clickCount++;
                    any = true;
                }
            }
        }
        return any;
    }

    public record Category(String id) {
        public static final Category MISC = new Category("misc");
    }
}
