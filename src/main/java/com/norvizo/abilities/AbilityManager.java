/*
 * Applies the effects of a pet's enabled abilities from a per-tick call that receives the pet
 * entity. One shared counter spaces the effects out: night vision runs every 200 calls, speed
 * every 100, ore scanning and combat every 40, and head mount on every call. Enabled ability IDs
 * come from the active kennel slot in the config. The tick is skipped if abilities are disabled in
 * config, there is no player or level, or the slot cannot be reached. checkLevelUnlocks separately
 * grants every ability whose unlock level the slot has reached.
 */
package com.norvizo.abilities;

import com.norvizo.kennel.KennelSlot;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Manages active ability behaviors during gameplay.
 * Called every client tick to apply effects for enabled abilities.
 * Ability state is stored on KennelSlot.
 */
public class AbilityManager {

    /**
     * Incremented once per tick call, even when abilities are disabled, and read by every timed
     * ability; calling tick more than once per game tick shortens every interval.
     */
    private static int tickCounter = 0;

    // Common ore blocks for Ore Radar (using Block references)
    private static final Set<Block> ORE_BLOCKS = Set.of(
        Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE,
        Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE,
        Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE,
        Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE,
        Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE,
        Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE,
        Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE,
        Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE,
        Blocks.ANCIENT_DEBRIS
    );

    /**
     * Called every client tick. Applies all active ability effects.
     */
    public static void tick(LivingEntity petEntity) {
        tickCounter++;
        if (!com.norvizo.Norvizo.getInstance().getConfig().isAbilitiesEnabled()) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        KennelSlot slot = getActiveSlot();
        if (slot == null) return;

        // Unknown IDs, including pet_satchel, fall through to the empty default. A duplicate ID
        // would apply its effect twice in the same tick.
        List<String> active = slot.getActiveAbilities();
        if (active == null || active.isEmpty()) return;

        for (String abilityId : active) {
            switch (abilityId) {
                case "night_vision" -> tickNightVision(player);
                case "swift_companion" -> tickSwiftCompanion(player, petEntity);
                case "ore_radar" -> tickOreRadar(player, petEntity, mc.level);
                case "combat_buddy" -> tickCombatBuddy(petEntity, mc.level);
                case "head_mount" -> tickHeadMount(petEntity, player);
                // pet_satchel has no tick behavior
                default -> { }
            }
        }
    }

    /**
     * Check if the kennel slot level grants any new abilities and auto-unlock them.
     */
    public static void checkLevelUnlocks(KennelSlot slot) {
        int level = slot.getLevel();
        // At level 5, for example, this returns Head Mount, Night Vision and Ore Radar. The
        // hasAbility check skips abilities already owned, so repeated calls act only on newly
        // reached ones.
        for (PetAbility ability : PetAbility.getUnlockableAtLevel(level)) {
            if (!slot.hasAbility(ability.getId())) {
                slot.unlockAbility(ability.getId());
                // Auto-enable newly unlocked abilities
                slot.toggleAbility(ability.getId());
                com.norvizo.Norvizo.LOGGER.info("Auto-unlocked ability '{}' at level {}", ability.getDisplayName(), level);
            }
        }
    }

    // ── Ability implementations ──

    private static void tickNightVision(LocalPlayer player) {
        // A 400-tick effect refreshed every 200 ticks always overlaps the next refresh, so vision
        // never lapses while the ability stays on; it is non-ambient, has no particles, and shows
        // its icon.
        if (tickCounter % 200 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, false, true));
        }
    }

    private static void tickSwiftCompanion(LocalPlayer player, LivingEntity pet) {
        if (tickCounter % 100 == 0) {
            double dist = player.position().distanceTo(pet.position());
            if (dist < 10) {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0, false, false, true));
            }
        }
    }

    private static void tickOreRadar(LocalPlayer player, LivingEntity pet, net.minecraft.world.level.Level level) {
        if (tickCounter % 40 != 0) return; // Every 2 seconds

        BlockPos center = player.blockPosition();
        // The cube spans -8 to +8 on each axis: 17 × 17 × 17 = 4913 block lookups per scan,
        // centred on the player, not the pet.
        int radius = 8;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    Block block = level.getBlockState(pos).getBlock();

                    if (ORE_BLOCKS.contains(block)) {
                        // Each ore gets one glow particle at its block centre, drifting upward at
                        // 0.05.
                        if (level.isClientSide()) {
                            double px = pos.getX() + 0.5;
                            double py = pos.getY() + 0.5;
                            double pz = pos.getZ() + 0.5;
                            level.addParticle(ParticleTypes.GLOW, px, py, pz, 0, 0.05, 0);
                        }
                    }
                }
            }
        }
    }

    private static void tickCombatBuddy(LivingEntity pet, net.minecraft.world.level.Level level) {
        if (tickCounter % 40 != 0) return; // Every 2 seconds

        // The search box grows by 8 blocks around the pet's bounding box, not the player's.
        AABB searchBox = pet.getBoundingBox().inflate(8.0);
        List<Monster> hostiles = level.getEntitiesOfClass(Monster.class, searchBox);

        if (hostiles.isEmpty()) return;

        // Pick the first hostile found
        Monster target = hostiles.get(0);

        // Pet moves toward target
        Vec3 dir = target.position().subtract(pet.position()).normalize().scale(0.3);
        // The normalised direction scaled by 0.3 sets only horizontal motion and keeps the current
        // vertical motion; it is a single push applied once every 40 ticks.
        pet.setDeltaMovement(dir.x, pet.getDeltaMovement().y, dir.z);

        // If close enough, deal small damage
        if (pet.distanceTo(target) < 2.0) {
            // Deals 2.0 damage, one heart, and only when the pet is within 2 blocks at the moment
            // of this check.
            target.hurt(level.damageSources().mobAttack(pet), 2.0f);
            // Spawn hit particles
            if (level.isClientSide()) {
                level.addParticle(ParticleTypes.CRIT,
                    target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                    0, 0.1, 0);
            }
        }
    }

    /**
     * Counts head-mount calls separately from tickCounter; the post-increment logs on the first
     * call and on every 200th call after it.
     */
    private static int headMountLogThrottle = 0;

    private static void tickHeadMount(LivingEntity pet, LocalPlayer player) {
        // Dead simple: always put the pet at the player's head position every tick.
        // The pet rotates to match the player. No motion, no accumulated state.
        pet.setNoGravity(true);
        // The pet is placed 0.05 below the top of the player's bounding box, recomputed every call
        // so it follows the player's movement and height changes.
        pet.setPos(
            player.getX(),
            player.getY() + player.getBbHeight() - 0.05,
            player.getZ()
        );
        // Zeroing motion and turning off gravity keep physics from moving the pet between
        // repositions.
        pet.setDeltaMovement(Vec3.ZERO);

        // Rotate pet to match player's facing direction
        pet.setYRot(player.getYRot());
        // Body, head and entity yaw all copy the player's yaw, so the model does not twist
        // relative to its head.
        pet.yBodyRot = player.getYRot();
        pet.yHeadRot = player.getYRot();

        if (headMountLogThrottle++ % 200 == 0) {
            com.norvizo.Norvizo.LOGGER.info("Head Mount active on {}: pet={}, player_y={}, pet_y={}",
                pet.getType(), pet.getUUID(), player.getY(), pet.getY());
        }
    }

    // ── Helpers ──

    private static KennelSlot getActiveSlot() {
        // Any exception while reaching the kennel manager yields null, and tick then skips the
        // whole ability pass.
        try {
            return com.norvizo.Norvizo.getInstance().getConfig().getKennelManager().getActiveSlot();
        } catch (Exception ignored) {
            return null;
        }
    }
}
