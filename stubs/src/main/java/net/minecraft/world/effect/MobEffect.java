/* Stand-in for the host class net.minecraft.world.effect.MobEffect: only what the mod calls. */
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    public MobEffect(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
