/* Stand-in for the host class net.minecraft.client.player.LocalPlayer: only what the mod calls.
 * Experience, food, inventory, main hand and messages (recorded as chat) live in Player. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
