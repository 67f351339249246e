/* Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance: only what the mod calls. */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /**
     * No volume kept; the game plays UI sounds at 0.25.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }

    @Override
    public String toString() {
        return sound + " (ui, pitch " + pitch + ")";
    }
}
