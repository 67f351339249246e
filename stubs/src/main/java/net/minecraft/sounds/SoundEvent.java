/* Stand-in for the host class net.minecraft.sounds.SoundEvent: only what the mod calls. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    @Override public String toString() { return location.toString(); }
}
