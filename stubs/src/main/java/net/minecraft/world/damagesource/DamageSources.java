/* Stand-in for the host class net.minecraft.world.damagesource.DamageSources: only what the mod calls. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource("mob", attacker); }
}
