/* Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance: only what the mod calls. */
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
