/* Stand-in for the host class net.minecraft.client.sounds.SoundManager: only what the mod calls.
 * A played sound is recorded. */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import standin.Recorder;

public class SoundManager {
    public void play(SoundInstance sound) {
        Recorder.event("sound", String.valueOf(sound));
    }
}
