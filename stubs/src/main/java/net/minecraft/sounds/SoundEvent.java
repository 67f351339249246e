/* Stand-in for the host class net.minecraft.sounds.SoundEvent: only what the mod calls. */
package net.minecraft.sounds;

public class SoundEvent {
}
