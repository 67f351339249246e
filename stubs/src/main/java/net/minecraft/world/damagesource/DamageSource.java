/* Stand-in for the host class net.minecraft.world.damagesource.DamageSource: only what the mod calls. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public String type() { return type; }
    public Entity getEntity() { return attacker; }
}
