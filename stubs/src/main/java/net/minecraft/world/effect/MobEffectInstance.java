/* Stand-in for the host class net.minecraft.world.effect.MobEffectInstance: only what the mod calls. */
package net.minecraft.world.effect;

public class MobEffectInstance {
}
