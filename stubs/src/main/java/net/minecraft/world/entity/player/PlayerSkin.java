/* Stand-in for the host class net.minecraft.world.entity.player.PlayerSkin: only what the mod calls
 * (passed through to the face drawing only). */
package net.minecraft.world.entity.player;

public record PlayerSkin() {
}
