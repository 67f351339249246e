/* Stand-in for the host class net.minecraft.sounds.SoundEvents: only what the mod calls. */
package net.minecraft.sounds;

public class SoundEvents {
}
