/*
 * Drives one living entity through one emote at a time, using static state shared by every caller.
 * play selects an emote and resets the counters. Each later call to tick advances it by one step,
 * applies its movement or rotation through applyEmoteEffect, and then ends or restarts it when its
 * duration runs out. The effect code switches on the emote id, so an id must match one of these
 * case labels to do anything beyond counting down. Most rotation effects sway around the yaw
 * captured on the first tick.
 */
package com.norvizo.emotes;

import com.norvizo.Norvizo;
import com.norvizo.cosmetics.TrailRenderer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Plays emotes on the active pet.
 *
 * During emotes, the pet's movement and rotation are driven by the emote.
 */
public class EmotePlayer {

    /**
     * The emote being played, or null when idle. Calling play while another emote runs simply
     * replaces it.
     */
    private static PetEmote currentEmote = null;
    private static int ticksRemaining = 0;
    /**
     * Counts ticks since play, reaching 1 on the first tick. Unlike ticksRemaining, it is not
     * reset when a looping emote restarts, so periodic effects keep their rhythm and effects tied
     * to count 1 do not repeat.
     */
    private static int emoteTickCount = 0;

    /** Start playing an emote. */
    public static void play(PetEmote emote) {
        currentEmote = emote;
        ticksRemaining = emote.durationTicks();
        // Resetting to 0 makes the next tick count 1, which recaptures baseYRot for the new emote.
        emoteTickCount = 0;

        Norvizo.LOGGER.info("Playing emote: {} ({}t, loop={})",
                emote.displayName(), emote.durationTicks(), emote.looping());
    }

    /** Stop the current emote. */
    public static void stop() {
        currentEmote = null;
        ticksRemaining = 0;
        emoteTickCount = 0;
    }

    /** Called every tick — applies the emote visual/movement effect. */
    public static void tick(LivingEntity entity) {
        if (currentEmote == null || entity == null) return;

        emoteTickCount++;
        ticksRemaining--;

        applyEmoteEffect(entity);

        // With a duration of 30, effects run for counts 1 through 30, and a non-looping emote
        // stops right after the thirtieth.
        if (ticksRemaining <= 0) {
            if (currentEmote.looping()) {
                ticksRemaining = currentEmote.durationTicks(); // Restart
            } else {
                stop();
            }
        }
    }

    /**
     * Yaw captured on the first tick of each play. Rotation effects add their offsets to this
     * value instead of the live yaw, so their swaying does not drift.
     */
    private static float baseYRot = 0f;

    /** Apply per-emote movement and visual effects. */
    private static void applyEmoteEffect(LivingEntity entity) {
        if (currentEmote == null) return;

        if (emoteTickCount == 1) {
            baseYRot = entity.getYRot();
        }

        switch (currentEmote.id()) {
            case "wave" -> {
                // Turn head side to side (waving effect)
                float wave = (float) Math.sin(emoteTickCount * 0.6) * 20f;
                // The sine of count times 0.6 repeats about every 10.5 ticks, swinging the head up
                // to 20 degrees either side and the body up to 6.
                entity.yHeadRot = baseYRot + wave;
                entity.yBodyRot = baseYRot + wave * 0.3f;
            }
            case "nod" -> {
                // Two small hops
                if (emoteTickCount == 1 || emoteTickCount == 8) {
                    // Hops only on counts 1 and 8, and the registered 20 ticks leave time for
                    // both.
                    entity.setDeltaMovement(0, 0.18, 0);
                }
            }
            // Counts 1 to 14 push down, counts 15 to 29 hold still and count 30 onward pushes up,
            // so a 40-tick bow spends its last 11 ticks rising.
            case "bow" -> {
                // Tilt body forward (bow)
                if (emoteTickCount < 15) {
                    // Leaning forward
                    entity.setDeltaMovement(0, -0.03, 0);
                    entity.yHeadRot = baseYRot;
                } else if (emoteTickCount < 30) {
                    // Holding bow
                    entity.setDeltaMovement(Vec3.ZERO);
                } else {
                    // Standing up
                    entity.setDeltaMovement(0, 0.02, 0);
                }
            }
            // Adds to the current yaw rather than to baseYRot, so each tick turns 15 degrees
            // further and 24 ticks make one full turn.
            case "spin" -> {
                // Spin around
                entity.setYRot(entity.getYRot() + 15f);
                entity.yBodyRot = entity.getYRot();
                entity.yHeadRot = entity.getYRot();
            }
            // Hops on every tenth count. The tilt is +10 degrees while count modulo 20 is below 10
            // and -10 otherwise, so it flips on each hop.
            case "hop_dance" -> {
                // Bouncy hopping
                if (emoteTickCount % 10 == 0) {
                    entity.setDeltaMovement(0, 0.25, 0);
                }
                // Alternate tilt
                float tilt = (emoteTickCount % 20 < 10) ? 10f : -10f;
                entity.yBodyRot = baseYRot + tilt;
            }
            case "wiggle" -> {
                // Side to side body wiggle
                float wiggle = (float) Math.sin(emoteTickCount * 0.5) * 25f;
                // The body swings up to 25 degrees while the head moves the opposite way by half
                // as much.
                entity.yBodyRot = baseYRot + wiggle;
                entity.yHeadRot = baseYRot - wiggle * 0.5f;
            }
            // The launch and particle burst happen only on count 1, and the body sways for the
            // rest of the emote.
            case "happy_jump" -> {
                // Single huge jump with particle burst
                if (emoteTickCount == 1) {
                    entity.setDeltaMovement(0, 0.5, 0);
                    TrailRenderer.spawnEmoteParticles(entity, "happy_jump");
                }
                entity.yBodyRot = baseYRot + (float) Math.sin(emoteTickCount * 0.8) * 15f;
            }
            case "confused" -> {
                // Head tilt side to side
                float tilt = (float) Math.sin(emoteTickCount * 0.3) * 30f;
                entity.yHeadRot = baseYRot + tilt;
                entity.yBodyRot = baseYRot + tilt * 0.2f;
                // Periodic particles
                if (emoteTickCount % 12 == 0) {
                    // Fires every 12 counts, twice within the registered 35 ticks.
                    TrailRenderer.spawnEmoteParticles(entity, "confused");
                }
            }
            case "sad_droop" -> {
                // Stand still with a slow, slight sway
                entity.setDeltaMovement(Vec3.ZERO);
                // A step of 0.06 gives a period near 105 ticks, so a 60-tick droop covers a little
                // over half of one sway.
                float droop = (float) Math.sin(emoteTickCount * 0.06) * 4f;
                entity.yBodyRot = baseYRot + droop;
                entity.yHeadRot = baseYRot + droop;
            }
            case "angry_stomp" -> {
                // Vigorous shaking
                float shake = (emoteTickCount % 3 == 0) ? 6f : -6f;
                // Shake is +6 on every third count and -6 on the two counts between, and the head
                // shakes 1.5 times as far.
                entity.yBodyRot = baseYRot + shake;
                entity.yHeadRot = baseYRot + shake * 1.5f;
                // Periodic stomp with particles
                if (emoteTickCount % 5 == 0) {
                    // Fires every fifth count, six times in the registered 30 ticks.
                    entity.setDeltaMovement(0, -0.05, 0);
                    TrailRenderer.spawnEmoteParticles(entity, "angry_stomp");
                }
            }
            case "love_hearts" -> {
                // Sway + hearts
                float sway = (float) Math.sin(emoteTickCount * 0.15) * 10f;
                entity.yBodyRot = baseYRot + sway;
                // Fires every eighth count, five times in 40 ticks.
                if (emoteTickCount % 8 == 0) {
                    TrailRenderer.spawnEmoteParticles(entity, "love_hearts");
                }
            }
            case "sit" -> {
                // Stay in place, facing forward
                entity.setDeltaMovement(Vec3.ZERO);
                entity.yBodyRot = baseYRot;
                entity.yHeadRot = baseYRot;
            }
            case "beg" -> {
                // Head up, occasional soft hop
                if (emoteTickCount % 20 == 0) {
                    entity.setDeltaMovement(0, 0.15, 0);
                }
                float beg = (float) Math.sin(emoteTickCount * 0.5) * 10f;
                entity.yHeadRot = baseYRot + beg;
            }
            case "roll_over" -> {
                // Rotate body slowly
                entity.setDeltaMovement(Vec3.ZERO);
                // Adds to the body's own yaw rather than to baseYRot, 20 degrees per tick, so the
                // body turns fully every 18 ticks and the head follows it.
                entity.yBodyRot += 20f;
                entity.yHeadRot = entity.yBodyRot;
            }
            // Count 1 gives a small hop and counts 2 to 5 leave the entity alone so it can land.
            // From count 6 on it is held still and turned 90 degrees from the starting yaw.
            case "play_dead" -> {
                // Tip over and lie still
                if (emoteTickCount == 1) {
                    entity.setDeltaMovement(0, 0.15, 0);
                } else if (emoteTickCount > 5) {
                    entity.setDeltaMovement(Vec3.ZERO);
                    entity.yBodyRot = baseYRot + 90f;
                    entity.yHeadRot = baseYRot + 90f;
                }
            }
            case "sleep" -> {
                // Curl up, slow breathing
                entity.setDeltaMovement(Vec3.ZERO);
                float breathe = (float) Math.sin(emoteTickCount * 0.1) * 2f;
                entity.yBodyRot = baseYRot + breathe;
                entity.yHeadRot = baseYRot;
                // Periodic particles
                if (emoteTickCount % 25 == 0) {
                    // Fires every 25 counts. Because sleep loops and the count keeps rising,
                    // particles continue at 225, 250 and so on.
                    TrailRenderer.spawnEmoteParticles(entity, "sleep");
                }
            }
            case "backflip" -> {
                // Flip upward
                if (emoteTickCount == 1) {
                    entity.setDeltaMovement(0, 0.45, 0);
                }
                // At 24 degrees per tick the body makes one turn every 15 ticks, two turns over
                // the registered 30.
                entity.yBodyRot += 24f;
                entity.yHeadRot = entity.yBodyRot;
            }
            case "handstand" -> {
                // Rise up and balance
                if (emoteTickCount == 1) {
                    entity.setDeltaMovement(0, 0.2, 0);
                }
                // From count 9 on, the entity is held in place facing opposite its starting yaw.
                if (emoteTickCount > 8) {
                    entity.setDeltaMovement(Vec3.ZERO);
                    entity.yBodyRot = baseYRot + 180f;
                    entity.yHeadRot = baseYRot + 180f;
                }
            }
            case "fetch_ball" -> {
                // Run forward, speeding up then slowing down, with small hops
                double progress = (double) emoteTickCount / currentEmote.durationTicks();
                double forward = Math.sin(progress * Math.PI);
                double rad = Math.toRadians(baseYRot);
                double speed = forward * 0.25;
                // Heads along -sin and cos of the starting yaw, and keeps the existing vertical
                // motion so hops and gravity still apply.
                entity.setDeltaMovement(
                        -Math.sin(rad) * speed,
                        entity.getDeltaMovement().y,
                        Math.cos(rad) * speed
                );
                // For 80 ticks, forward exceeds 0.1 only for counts 3 to 77, so hops fall on
                // counts 6 through 72, twelve in all.
                if (forward > 0.1 && emoteTickCount % 6 == 0) {
                    entity.setDeltaMovement(entity.getDeltaMovement().add(0, 0.08, 0));
                }
            }
            // Unknown ids still count down and end normally, but they move nothing.
            default -> {
                // Unknown emote — no special behavior
            }
        }
    }

    public static boolean isPlaying() { return currentEmote != null; }
    public static PetEmote getCurrentEmote() { return currentEmote; }
}
