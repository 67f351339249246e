/*
 * Spawns cosmetic particles on the client through the entity's level. tickTrail runs for the local
 * pet only while the config allows trails and the pet is shown, and picks a particle type from
 * words in the equipped trail's id. spawnEmoteParticles maps each known emote id to a small burst
 * around any entity. Both methods share one unseeded Random, also used through spread, for jitter.
 */
package com.norvizo.cosmetics;

import com.norvizo.Norvizo;
import com.norvizo.multiplayer.RemotePetManager;

import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Particles for the equipped trail cosmetic and for emotes.
 */
public final class TrailRenderer {
    private static final Random RANDOM = new Random();

    private TrailRenderer() {}

    /** Puts the equipped trail's particles behind the local pet while Particle Trails is on. */
    public static void tickTrail(LivingEntity entity) {
        Norvizo mod = Norvizo.getInstance();
        if (mod == null || mod.getConfig() == null || !mod.getConfig().isTrailsEnabled() || mod.getConfig().isPetHidden()) return;
        // Remote pets are skipped, and the modulo spawns on every third tick only: ticks 0, 3 and
        // 6 spawn, while 1, 2, 4 and 5 do not.
        if (RemotePetManager.isRemotePet(entity) || entity.tickCount % 3 != 0) return;
        CosmeticItem trail = mod.getStateManager().getEquippedCosmetics().getEquipped(CosmeticType.TRAIL);
        if (trail == null) return;

        // Behind the pet: opposite to the way it faces.
        double yaw = Math.toRadians(entity.getYRot());
        // The yaw is in degrees, so it is converted first; at yaw 0 the offset is (0, -0.4) on X
        // and Z. Each axis also gets jitter of up to ±0.1 and the height 0.15 to 0.35 above the
        // feet.
        double x = entity.getX() + Math.sin(yaw) * 0.4 + (RANDOM.nextDouble() - 0.5) * 0.2;
        double y = entity.getY() + 0.15 + RANDOM.nextDouble() * 0.2;
        double z = entity.getZ() - Math.cos(yaw) * 0.4 + (RANDOM.nextDouble() - 0.5) * 0.2;
        String id = trail.id();
        Level level = entity.level();
        // The checks run in order, so an id holding both "heart" and "flame" gets hearts; any id
        // matching neither falls back to END_ROD.
        if (id.contains("heart")) {
            level.addParticle(ParticleTypes.HEART, x, y + 0.2, z, 0, 0.02, 0);
        } else if (id.contains("flame") || id.contains("fire")) {
            level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0, 0.01, 0);
        } else {
            level.addParticle(ParticleTypes.END_ROD, x, y, z, 0, 0.01, 0);
        }
    }

    /** Puts an emote's particles around the pet; remote pets use it too, so it reads no local state. */
    public static void spawnEmoteParticles(LivingEntity entity, String emoteId) {
        Level level = entity.level();
        double x = entity.getX(), y = entity.getY(), z = entity.getZ();
        double top = y + entity.getBbHeight();
        // Any emote id not listed reaches the empty default and spawns nothing; top is the feet
        // plus the bounding-box height.
        switch (emoteId) {
            case "happy_jump" -> {
                for (int i = 0; i < 8; i++) {
                    level.addParticle(ParticleTypes.HAPPY_VILLAGER, x + spread(0.8), y + 0.2 + RANDOM.nextDouble() * 0.6,
                            z + spread(0.8), 0, 0.1, 0);
                }
            }
            case "confused" -> {
                for (int i = 0; i < 3; i++) {
                    double a = RANDOM.nextDouble() * Math.PI * 2;
                    level.addParticle(ParticleTypes.CRIT, x + Math.cos(a) * 0.3, top + 0.3, z + Math.sin(a) * 0.3, 0, 0.02, 0);
                }
            }
            case "angry_stomp" -> {
                for (int i = 0; i < 5; i++) {
                    level.addParticle(ParticleTypes.CLOUD, x + spread(0.6), y + 0.05, z + spread(0.6),
                            spread(0.1), 0.02, spread(0.1));
                }
            }
            case "love_hearts" -> {
                for (int i = 0; i < 3; i++) {
                    level.addParticle(ParticleTypes.HEART, x + spread(0.6), top + RANDOM.nextDouble() * 0.3, z + spread(0.6), 0, 0.05, 0);
                }
            }
            case "sleep" -> level.addParticle(ParticleTypes.WHITE_SMOKE, x + 0.2, top + 0.2, z, 0.01, 0.03, 0);
            default -> { }
        }
    }

    /**
     * Gives a value in [-width/2, width/2); spread(0.8) lies between -0.4 and 0.4.
     */
    private static double spread(double width) {
        return (RANDOM.nextDouble() - 0.5) * width;
    }
}
