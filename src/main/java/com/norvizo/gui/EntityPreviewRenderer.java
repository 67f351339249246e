/*
 * Builds, caches and draws living entities for GUI previews. Entities are created against the
 * current client level, or the level saved at world join, and kept per pet type, with baby
 * variants in a separate map and slimes rebuilt on every request. renderEntityWithRotation drives
 * each entity's tick counter from wall-clock time, builds its render state, applies lighting,
 * rotation and an optional tint, and hands it to the draw context. On any exception it falls back
 * to inventory-style drawing. All maps are static and shared by every caller; the weak maps drop
 * entries once their entity is no longer referenced elsewhere.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.entity.ClientPetCustom;
import com.norvizo.entity.ClientPetDragon;
import com.norvizo.entity.ClientPetSlime;
import com.norvizo.registry.PetEntityTypes;
import com.norvizo.registry.PetType;
import com.norvizo.render.PetRenderStateAccess;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityPreviewRenderer {

    // Cache: one entity per type, built on world join
    private static final Map<PetType, LivingEntity> entityCache = new EnumMap<>(PetType.class);
    // Baby variants cached separately
    private static final Map<PetType, LivingEntity> babyCacheMap = new EnumMap<>(PetType.class);
    /**
     * Set only by onWorldJoin and reset by clearCache; getPreviewEntity fills the cache lazily
     * whatever its value.
     */
    private static boolean cacheBuilt = false;
    /**
     * Saved at world join so entities can still be created while the client level is null.
     */
    private static ClientLevel cachedLevel = null;
    // Preview color overrides keyed by the specific entity instance being rendered
    private static final WeakHashMap<LivingEntity, Integer> entityTintOverrides = new WeakHashMap<>();

    // Per-entity first-render timestamp — used to drive entity.tickCount from wall-clock ms
    // (50ms per tick).
    private static final WeakHashMap<LivingEntity, Long> entityStartMs = new WeakHashMap<>();

    /**
     * When true, animations on preview entities are frozen.
     */
    public static volatile boolean animationsPaused = false;

    // Per-entity tint override.
    public static void setEntityTintOverride(LivingEntity entity, int tint) {
        // Weak keys let an override vanish with its entity; the render methods here do not read
        // this map and take their tint as a parameter.
        entityTintOverrides.put(entity, tint);
    }

    public static void clearEntityTintOverride(LivingEntity entity) {
        entityTintOverrides.remove(entity);
    }

    /**
     * Returns null when no override is set.
     */
    public static Integer getEntityTintOverride(LivingEntity entity) {
        return entityTintOverrides.get(entity);
    }

    /**
     * Renders the preview entity. If {@code tintOverride} is non-negative, the entity's
     * render state tint is forced to that ARGB color.
     */
    public static void renderEntityWithRotation(DrawContext guiGraphics, int x1, int y1, int x2, int y2,
                                                 int scale, float rotationYaw, float rotationPitch,
                                                 LivingEntity entity, int tintOverride) {
        if (entity == null) return;

        try {
            // 1. Drive entity.tickCount: frozen while paused or for mannequins, otherwise
            //    wall-clock time since this entity was first seen.
            if (animationsPaused || CosmeticsScreen.isMannequin(entity)) {
                // Pinning the tick count to 1 freezes tick-driven animation.
                entity.tickCount = 1;
            } else {
                // Wall-clock → 20 TPS tick equivalent
                long now = System.currentTimeMillis();
                // The first call records now as the start, so the entity begins at tick 0; e.g.
                // 1030 ms later, tickCount is 1030 / 50 = 20.
                long start = entityStartMs.computeIfAbsent(entity, e -> now);
                entity.tickCount = (int) ((now - start) / 50L);
            }

            // 2. Build the render state.
            EntityRenderDispatcher entityRenderDispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            EntityRenderer<LivingEntity, ?> renderer =
                    (EntityRenderer<LivingEntity, ?>) entityRenderDispatcher.getRenderer(entity);
            // Partial tick 1.0 builds the state at the end of the current tick.
            EntityRenderState entityRenderState = renderer.createRenderState(entity, 1.0F);

            // Fixed light value with shadows and outline removed, so the preview does not depend
            // on where the entity stands.
            entityRenderState.lightCoords = 15728880;
            entityRenderState.shadowPieces.clear();
            entityRenderState.outlineColor = 0;

            // Apply preview tint override. -1 means no override.
            if (tintOverride >= 0 && entityRenderState instanceof PetRenderStateAccess tintState) {
                tintState.norvizo_setTintColor(tintOverride);
            }

            if (entityRenderState instanceof LivingEntityRenderState livingState) {
                // Body yaw is the drag yaw plus 180 degrees, head yaw is the drag yaw, and head
                // pitch is the negated drag pitch.
                livingState.bodyRot = 180.0F + rotationYaw;
                livingState.yRot = rotationYaw;
                livingState.xRot = -rotationPitch;

                // Undoes the state's own scale: e.g. scale 0.5 and height 0.4 become height 0.8 at
                // scale 1, so the caller's scale argument alone sets the size.
                livingState.boundingBoxWidth /= livingState.scale;
                livingState.boundingBoxHeight /= livingState.scale;
                livingState.scale = 1.0F;
            }

            // 3. Render.
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf cameraRotation = new Quaternionf().rotateX(rotationPitch * ((float) Math.PI / 180F));
            rotation.mul(cameraRotation);

            // Lifts the model by half its box height plus 0.0625.
            float yOffset = entityRenderState.boundingBoxHeight / 2.0F + 0.0625F;
            Vector3f translation = new Vector3f(0, yOffset, 0);

            guiGraphics.entity(entityRenderState, scale, translation, rotation, cameraRotation, x1, y1, x2, y2);

        } catch (Exception e) {
            // Fall back to the inventory-style entity renderer
            float centerX = (x1 + x2) / 2.0F;
            float centerY = (y1 + y2) / 2.0F;
            guiGraphics.renderEntityInInventory(x1, y1, x2, y2, scale, 0.0625F, centerX, centerY, entity);
        }
    }

    /**
     * Overload with no tint; -1 fails the non-negative check, so no tint is applied.
     */
    public static void renderEntityWithRotation(DrawContext guiGraphics, int x1, int y1, int x2, int y2,
                                                int scale, float rotationYaw, float rotationPitch,
                                                LivingEntity entity) {
        renderEntityWithRotation(guiGraphics, x1, y1, x2, y2, scale, rotationYaw, rotationPitch, entity, -1);
    }

    /** Get or create a preview entity with optional baby variant. */
    public static LivingEntity getPreviewEntity(PetType type, boolean baby) {
        if (type == null) return null;
        // Baby requests for types without baby support go to the adult cache; a baby entry is
        // cached even when the entity is not an AgeableMob and setBaby was skipped.
        if (baby && type.supportsBaby()) {
            LivingEntity cached = babyCacheMap.get(type);
            // A removed cached entity is replaced rather than returned.
            if (cached != null && !cached.isRemoved()) return cached;
            LivingEntity entity = createEntity(type);
            if (entity instanceof AgeableMob ageable) {
                ageable.setBaby(true);
            }
            if (entity != null) babyCacheMap.put(type, entity);
            return entity;
        }
        return getPreviewEntity(type);
    }

    public static LivingEntity getPreviewEntity(PetType type) {
        if (type == null) return null;

        // Slimes always get a fresh, uncached entity
        if (type == PetType.SLIME) {
            // createEntity reads the current slime variant on each call, so a fresh entity
            // reflects the variant at request time.
            return createEntity(type);
        }

        // Entries may come from onWorldJoin or from earlier calls here.
        LivingEntity cached = entityCache.get(type);
        if (cached != null && !cached.isRemoved()) {
            return cached;
        }

        // Cache miss or removed — create and cache
        LivingEntity entity = createEntity(type);
        if (entity != null) {
            entityCache.put(type, entity);
        }
        return entity;
    }

    private static LivingEntity createEntity(PetType type) {
        ClientLevel level = Minecraft.getInstance().level;
        // Falls back to the level saved at world join; with neither, null is returned.
        if (level == null) level = cachedLevel;
        if (level == null) return null;

        try {
            LivingEntity entity;
            if (type == PetType.SLIME) {
                String variant = null;
                try {
                    variant = Norvizo.getInstance().getStateManager().getVariantId();
                } catch (Exception ignored) {}
                // A failed lookup or any variant not ending in _slime uses crystal_slime.
                if (variant == null || !variant.endsWith("_slime")) {
                    variant = "crystal_slime";
                }
                entity = new ClientPetSlime(type, variant, level);
            } else if (type == PetType.BABY_DRAGON) {
                entity = new ClientPetDragon(level);
            } else {
                // Types with a custom spec get a ClientPetCustom carrying that spec's idle and
                // walk animations; others are created from their registered entity type.
                var spec = PetEntityTypes.getCustomSpec(type.getId());
                if (spec != null) {
                    entity = new ClientPetCustom(spec.type(), level, type.getId(), spec.idleAnim(), spec.walkAnim());
                } else {
                    entity = (LivingEntity) type.getEntityType().create(level, EntitySpawnReason.LOAD);
                }
            }
            if (entity != null) {
                entity.setCustomNameVisible(false);
            }
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /** Build the entity cache. Called when the player joins a world. */
    public static void onWorldJoin() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Saved before building, so later creations still work after the client level becomes
        // null.
        cachedLevel = level;

        // Build cache for all pet types upfront
        for (PetType type : PetType.values()) {
            // A failure for one type is skipped and the rest are still built.
            try {
                LivingEntity entity = createEntity(type);
                if (entity != null) entityCache.put(type, entity);
            } catch (Exception ignored) {}
        }

        cacheBuilt = true;
        Norvizo.LOGGER.info("Entity preview cache built ({} entities)", entityCache.size());
    }

    /** Called when the player leaves the world; the cache is kept. */
    public static void onWorldLeave() {
    }

    public static boolean isCacheBuilt() {
        return cacheBuilt;
    }

    /** Clear the cache. */
    public static void clearCache() {
        // Clears both caches, but cachedLevel and the weak maps are left as they are, so later
        // creations still use the last saved level.
        entityCache.clear();
        babyCacheMap.clear();
        cacheBuilt = false;
    }
}
