/*
 * Client-side pet construction. createEntity maps each PetType to its entity, and create then
 * applies baby mode and visible names. Mobs that are not PetEntity get their AI switched off and,
 * when registerAI is true, are handed to PetBehaviorManager to be driven. A null result means the
 * entity could not be created.
 */
package com.norvizo.entity;

import com.norvizo.Norvizo;
import com.norvizo.entity.wisp.WispPetEntity;
import com.norvizo.registry.PetEntityTypes;
import com.norvizo.registry.PetType;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class PetEntityFactory {

    public static LivingEntity create(PetType type, ClientLevel level) {
        // Defaults to full setup, including baby mode and behaviour registration.
        return create(type, level, true);
    }

    /** @param registerAI if false, skip baby mode and PetBehaviorManager registration */
    public static LivingEntity create(PetType type, ClientLevel level, boolean registerAI) {
        LivingEntity entity = createEntity(type, level);
        // Stops here when createEntity gives nothing, for example when the default branch catches
        // an exception.
        if (entity == null) return null;

        if (registerAI) {
            boolean baby = Norvizo.getInstance().getConfig().isBabyMode();
            // Baby mode needs the config flag, support from the type and an ageable entity; any
            // other entity ignores it.
            if (baby && type.supportsBaby() && entity instanceof AgeableMob ageable) {
                ageable.setBaby(true);
            }
        }

        entity.setCustomNameVisible(true);
        entity.setNoGravity(false);

        // Entities without their own delegate must not run vanilla AI, since PetBehaviorManager
        // moves them instead.
        if (entity instanceof Mob mob && !(entity instanceof PetEntity)) {
            mob.setNoAi(true);
            mob.goalSelector.removeAllGoals(g -> true);
            mob.targetSelector.removeAllGoals(g -> true);
        }

        // Registration replaces any earlier managed entity, so creating a second such pet takes
        // the role from the first.
        if (registerAI && !(entity instanceof PetEntity)) {
            PetBehaviorManager.register(entity);
        }

        return entity;
    }

    private static LivingEntity createEntity(PetType type, ClientLevel level) {
        return switch (type) {
            case CAT   -> new ClientPetCat(level);
            case FOX   -> new ClientPetFox(level);
            case WOLF  -> new ClientPetWolf(level);
            case WISP  -> new WispPetEntity(level);
            case BABY_DRAGON -> new ClientPetDragon(level);
            case SLIME -> {
                String variantId = Norvizo.getInstance().getStateManager().getVariantId();
                // A missing or empty variant id from the state manager falls back to
                // "crystal_slime".
                if (variantId == null || variantId.isEmpty()) variantId = "crystal_slime";
                yield new ClientPetSlime(type, variantId, level);
            }
            case STAR_SPRITE, POCKET_PHOENIX, LANTERN_IMP, MOCCHI_RABBIT,
                 SHADOWLING_WOLF, CLOCKWORK_SENTINEL, PIGMY_KRAKEN, MINI_GRYPHON,
                 HERMIT_CRAB, JELLYFISH_BLOOM, DUCK_PARADE, NIMBUS_PUP -> {
                // The custom spec supplies the host entity type and the idle and walk clip names.
                PetEntityTypes.CustomPetSpec spec = PetEntityTypes.getCustomSpec(type.getId());
                if (spec == null) {
                    Norvizo.LOGGER.warn("Custom pet {} not registered; falling back to Allay host", type.getId());
                    // Without a spec, a plain entity of the type's own EntityType is created with
                    // no custom animation; this create can give null, which the caller returns as
                    // null.
                    yield (LivingEntity) type.getEntityType().create(level, EntitySpawnReason.LOAD);
                }
                yield new ClientPetCustom(spec.type(), level, type.getId(), spec.idleAnim(), spec.walkAnim());
            }
            // Any other type is built from its registered EntityType; an exception is logged and
            // becomes a null result.
            default -> {
                try {
                    yield (LivingEntity) type.getEntityType()
                        .create(level, EntitySpawnReason.LOAD);
                } catch (Exception ex) {
                    Norvizo.LOGGER.warn("Failed to create entity for {}: {}", type.getId(), ex.getMessage());
                    yield null;
                }
            }
        };
    }
}
