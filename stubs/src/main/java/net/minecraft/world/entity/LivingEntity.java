/* Stand-in for the host class net.minecraft.world.entity.LivingEntity: only what the mod calls. */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    private float health = 20.0f;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(getMaxHealth(), health)); }
    /**
     * Fixed at 20 here; Minecraft reads the max health attribute instead.
     */
    public float getMaxHealth() { return 20.0f; }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override public boolean isAlive() { return super.isAlive() && health > 0f; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || isDeadOrDying()) return false;
        setHealth(health - amount);
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any current instance of the effect; Minecraft merges with it and may refuse the
        // effect.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public java.util.Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** The instance for the attribute, made on first request with the attribute's default value. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Never null here; Minecraft returns null for an attribute the entity lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public ItemStack getMainHandItem() { return mainHandItem; }

    /** Walk animation of the renderer; nothing to compute without rendering. */
    public void calculateEntityAnimation(boolean flying) {}

    public void aiStep() {}

    @Override
    public void tick() {
        super.tick();
        yRotO = getYRot();
        xRotO = getXRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        aiStep();
    }
}
