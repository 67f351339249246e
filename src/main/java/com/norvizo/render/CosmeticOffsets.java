package com.norvizo.render;

import com.norvizo.Norvizo;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.cosmetics.CosmeticType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.wolf.Wolf;

/**
 * Per-entity cosmetic placement offsets.
 * Each pet type can have custom positioning so cosmetics stay at the neck
 * and face forward correctly on different body shapes.
 */
public class CosmeticOffsets {

    /**
     * Offset for a single cosmetic slot.
     * @param x horizontal (+ = right on quadrupeds, + = toward face on bipeds)
     * @param y vertical (+ = up, - = down toward neck)
     * @param z depth (+ = backward, - = forward/toward face)
     * @param scaleW width/X-axis scale
     * @param scaleH height/Y-axis scale
     * @param scaleD depth/Z-axis scale
     * @param rotX X-axis rotation in degrees (0 = default orientation)
     * @param rotY Y-axis rotation for mirroring (0 = default, 180 = mirrored)
     */
    public record SlotOffset(float x, float y, float z, float scaleW, float scaleH, float scaleD, float rotX, float rotY) {
        /** Constructor with default rotation (no rotation) */
        public SlotOffset(float x, float y, float z, float scaleW, float scaleH, float scaleD) {
            this(x, y, z, scaleW, scaleH, scaleD, 0f, 0f);
        }

        /** Unit scale with no rotation */
        public static SlotOffset of(float x, float y, float z) {
            return new SlotOffset(x, y, z, 1f, 1f, 1f, 0f, 0f);
        }

        /** Uniform scale with no rotation, for convenience */
        public static SlotOffset of(float x, float y, float z, float scale) {
            return new SlotOffset(x, y, z, scale, scale, scale, 0f, 0f);
        }

        /** With rotation */
        public static SlotOffset of(float x, float y, float z, float scale, float rotX, float rotY) {
            return new SlotOffset(x, y, z, scale, scale, scale, rotX, rotY);
        }
    }

    /**
     * Head pivot offset for separate head rendering.
     * Used when head has walking animation but body doesn't.
     */
    public record HeadPivot(float pivotY, float pivotZ, float sittingDropY) {
        public static final HeadPivot DEFAULT = new HeadPivot(-0.05f, -0.15f, 0.12f);
    }

    /** All cosmetic offsets for one entity type */
    public record PetOffsets(
        SlotOffset hat,
        SlotOffset glasses,
        SlotOffset collar,
        SlotOffset cape,
        SlotOffset backItem,
        SlotOffset weapon,
        SlotOffset boots,
        HeadPivot headPivot
    ) {
        /** Constructor with default head pivot */
        public PetOffsets(SlotOffset hat, SlotOffset glasses, SlotOffset collar, SlotOffset cape,
                          SlotOffset backItem, SlotOffset weapon, SlotOffset boots) {
            this(hat, glasses, collar, cape, backItem, weapon, boots, HeadPivot.DEFAULT);
        }
    }

    private static final Map<EntityType<?>, PetOffsets> OFFSETS = new HashMap<>();

    // Default fallback when no specific entry is found
    private static final PetOffsets DEFAULT = new PetOffsets(
        SlotOffset.of(0, 0, 0, 0.8f),                // hat
        SlotOffset.of(0, -0.15f, -0.15f, 0.7f),          // glasses
        SlotOffset.of(0, -0.4f, 0, 0.8f),            // collar
        SlotOffset.of(0, -0.3f, 0.15f, 0.7f),        // cape
        SlotOffset.of(0, -0.2f, 0.2f, 0.6f),              // back item
        SlotOffset.of(-0.3f, -0.5f, 0, 0.5f),     // weapon (bipedal: hand to side)
        SlotOffset.of(0, 0, 0, 0.5f)                       // boots
    );

    static {
        // =====================================================================
        // SMALL QUADRUPEDS (cat, ocelot, fox) - ~0.4 block tall
        // Head center at model Y ~18/24 ≈ 0.75 block = 0.375 block above center
        // Look direction: -Z face visible
        // =====================================================================
        HeadPivot smallQuadHead = new HeadPivot(0.03f, -0.18f, 0.22f);
        PetOffsets smallQuad = new PetOffsets(
            SlotOffset.of(0, 0.05f, -0.20f, 0.5f),    // hat - top of head
            SlotOffset.of(0, -0.05f, -0.30f, 0.4f),  // glasses - eyes
            SlotOffset.of(0, -0.15f, -0.15f, 0.5f),    // collar - lower neck
            SlotOffset.of(0, -0.10f, 0.15f, 0.5f),  // cape - back, mid-length
            SlotOffset.of(0, -0.05f, 0.20f, 0.4f),        // back item (wings) - mount on shoulders
            SlotOffset.of(-0.20f, -0.20f, 0, 0.3f), // weapon - at body side
            SlotOffset.of(0, 0, 0, 0.3f),                 // boots
            smallQuadHead
        );
        OFFSETS.put(EntityType.CAT, smallQuad);
        OFFSETS.put(EntityType.OCELOT, smallQuad);
        OFFSETS.put(EntityType.FOX, smallQuad);

        // RABBIT: Body at Y=12.5/24 ≈ 0.52, head at Y=14-20/24
        // Smaller than cat, Z looks at -Z face
        OFFSETS.put(EntityType.RABBIT, new PetOffsets(
            SlotOffset.of(0, 0.05f, -0.10f, 0.35f),  // hat - top of head
            SlotOffset.of(0, -0.02f, -0.15f, 0.30f),   // glasses - eyes
            SlotOffset.of(0, -0.10f, -0.05f, 0.30f),  // collar - neck
            SlotOffset.of(0, -0.05f, 0.10f, 0.30f),  // cape - back, mid-length
            SlotOffset.of(0, 0.0f, 0.12f, 0.25f),         // back item - mount on shoulders
            SlotOffset.of(-0.10f, -0.10f, 0, 0.2f),      // weapon - at hip level
            SlotOffset.of(0, 0, 0, 0.2f),                        // boots
            new HeadPivot(-0.02f, -0.10f, 0.08f)          // head pivot
        ));

        // =====================================================================
        // MEDIUM QUADRUPEDS (wolf, pig, sheep, goat) - ~0.7-0.9 block tall
        // =====================================================================
        HeadPivot medQuadHead = new HeadPivot(-0.05f, -0.30f, 0.18f);
        PetOffsets medQuad = new PetOffsets(
            SlotOffset.of(0, 0.10f, -0.30f, 0.55f),    // hat - top of head
            SlotOffset.of(0, 0, -0.40f, 0.45f),       // glasses - eyes
            SlotOffset.of(0, -0.10f, -0.20f, 0.55f),    // collar - lower neck
            SlotOffset.of(0, -0.05f, 0.25f, 0.55f),    // cape - back, mid-length
            SlotOffset.of(0, 0, 0.30f, 0.45f),            // back item (saddles) - mount on back
            SlotOffset.of(-0.30f, -0.30f, 0, 0.4f), // weapon - at body side
            SlotOffset.of(0, 0, 0, 0.4f),                 // boots
            medQuadHead
        );
        OFFSETS.put(EntityType.WOLF, medQuad);
        OFFSETS.put(EntityType.PIG, medQuad);
        OFFSETS.put(EntityType.SHEEP, medQuad);
        OFFSETS.put(EntityType.GOAT, medQuad);

        // =====================================================================
        // LARGE QUADRUPEDS (cow, horse, llama, polar bear) - ~1.2-1.5 block tall
        // Head center at model Y ~32/24 ≈ 1.33 block = 0.67 block above center
        // =====================================================================
        HeadPivot largeQuadHead = new HeadPivot(-0.05f, -0.50f, 0.22f);
        PetOffsets largeQuad = new PetOffsets(
            SlotOffset.of(0, 0.10f, -0.50f, 0.65f),   // hat - top of head
            SlotOffset.of(0, 0, -0.60f, 0.50f),       // glasses - eyes
            SlotOffset.of(0, -0.10f, -0.35f, 0.60f),   // collar - lower neck
            SlotOffset.of(0, 0.0f, 0.35f, 0.60f),    // cape - back, mid-length
            SlotOffset.of(0, 0.10f, 0.40f, 0.50f),            // back item (saddles) - mount on back
            SlotOffset.of(-0.40f, -0.40f, 0, 0.5f), // weapon - at body side
            SlotOffset.of(0, 0, 0, 0.5f),                 // boots
            largeQuadHead
        );
        OFFSETS.put(EntityType.COW, largeQuad);
        OFFSETS.put(EntityType.HORSE, largeQuad);
        OFFSETS.put(EntityType.LLAMA, largeQuad);
        OFFSETS.put(EntityType.POLAR_BEAR, largeQuad);

        OFFSETS.put(EntityType.PANDA, new PetOffsets(
            SlotOffset.of(0, 0.15f, -0.55f, 0.70f),    // hat
            SlotOffset.of(0, 0.05f, -0.65f, 0.55f),   // glasses
            SlotOffset.of(0, -0.05f, -0.40f, 0.65f),    // collar
            SlotOffset.of(0, 0.05f, 0.40f, 0.65f),   // cape
            SlotOffset.of(0, 0.10f, 0.45f, 0.55f),            // back item
            SlotOffset.of(-0.45f, -0.30f, 0, 0.5f), // weapon
            SlotOffset.of(0, 0, 0, 0.5f),                 // boots
            new HeadPivot(-0.05f, -0.55f, 0.25f)          // heavier body, more head droop
        ));

        // =====================================================================
        // SMALL FLYERS
        // =====================================================================
        PetOffsets smallFlyer = new PetOffsets(
            SlotOffset.of(0, 0.10f, 0, 0.35f),    // hat
            SlotOffset.of(0, 0, -0.10f, 0.25f),       // glasses
            SlotOffset.of(0, -0.10f, 0, 0.30f),    // collar - lower neck
            SlotOffset.of(0, -0.05f, 0.10f, 0.30f),   // cape - back, mid-length
            SlotOffset.of(0, 0, 0.12f, 0.25f),            // back item (wings) - mount on back
            SlotOffset.of(-0.15f, -0.10f, 0, 0.2f), // weapon - at body side
            SlotOffset.of(0, 0, 0, 0.2f),                 // boots
            new HeadPivot(-0.02f, 0, 0)                    // little body, head right above
        );
        OFFSETS.put(EntityType.PARROT, smallFlyer);
        OFFSETS.put(EntityType.BEE, smallFlyer);
        OFFSETS.put(EntityType.ALLAY, smallFlyer);
        OFFSETS.put(EntityType.BAT, smallFlyer);

        // CHICKEN: Body at Y=10-16/24 ≈ 0.42, head forward
        // Z looks at -Z face
        OFFSETS.put(EntityType.CHICKEN, new PetOffsets(
            SlotOffset.of(0, 0.05f, -0.05f, 0.40f),    // hat - top of head
            SlotOffset.of(0, -0.02f, -0.12f, 0.30f),       // glasses - eyes
            SlotOffset.of(0, -0.15f, 0, 0.35f),    // collar - neck
            SlotOffset.of(0, -0.10f, 0.10f, 0.35f),  // cape - back, mid-length
            SlotOffset.of(0, -0.05f, 0.12f, 0.30f),       // back item - mount on back
            SlotOffset.of(-0.15f, -0.15f, 0, 0.25f),     // weapon - at body side
            SlotOffset.of(0, 0, 0, 0.25f),                       // boots
            new HeadPivot(-0.02f, -0.05f, 0.05f)      // short neck, subtle motion
        ));

        // =====================================================================
        // SLIME
        // =====================================================================
        OFFSETS.put(EntityType.SLIME, new PetOffsets(
            SlotOffset.of(0, 0.10f, 0, 0.50f),    // hat
            SlotOffset.of(0, 0, -0.15f, 0.40f),       // glasses
            SlotOffset.of(0, -0.10f, 0, 0.45f),    // collar
            SlotOffset.of(0, -0.05f, 0.15f, 0.40f),   // cape - back, mid-length
            SlotOffset.of(0, 0, 0.18f, 0.35f),            // back item
            SlotOffset.of(-0.20f, -0.10f, 0, 0.3f), // weapon
            SlotOffset.of(0, 0, 0, 0.3f)                  // boots
        ));

        OFFSETS.put(EntityType.IRON_GOLEM, new PetOffsets(
            SlotOffset.of(0, 0.10f, 0, 0.80f),    // hat
            SlotOffset.of(0, -0.10f, -0.25f, 0.60f),  // glasses
            SlotOffset.of(0, -0.30f, 0, 0.70f),    // collar
            SlotOffset.of(0, -0.20f, 0.30f, 0.70f),   // cape - back, mid-length
            SlotOffset.of(0, -0.10f, 0.35f, 0.60f),       // back item
            SlotOffset.of(-0.50f, -0.80f, 0, 0.5f), // weapon
            SlotOffset.of(0, 0, 0, 0.5f)                  // boots
        ));
    }

    /**
     * Get offsets for an entity type, or null if not registered.
     * Types in the norvizo namespace fall back to the small flyer set.
     */
    public static PetOffsets getOffsetsByType(EntityType<?> entityType) {
        PetOffsets result = OFFSETS.get(entityType);
        if (result != null) return result;
        if (entityType != null) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString();
            if (id.startsWith("norvizo:")) {
                return OFFSETS.get(EntityType.ALLAY);
            }
        }
        return null;
    }

    public static PetOffsets getOffsets(LivingEntity entity) {
        // Try exact match first
        PetOffsets direct = OFFSETS.get(entity.getType());
        if (direct != null) return direct;

        // Generate rough default offsets based on the entity's actual hitbox height/width.
        float height = entity.getBbHeight();
        float width = entity.getBbWidth();

        // Scale from hitbox width, capped at 1.0
        float scale = Math.min(1.0f, 0.3f + (width * 0.5f));
        // Y offsets are relative to body center; back-worn cosmetics sit behind the body.
        return new PetOffsets(
            SlotOffset.of(0, height * 0.05f, -width * 0.30f, scale * 1.0f),   // hat
            SlotOffset.of(0, height * -0.05f, -width * 0.45f, scale * 0.80f), // glasses: at head/eye level
            SlotOffset.of(0, height * -0.15f, -width * 0.15f, scale * 1.0f),  // collar: at neck base
            SlotOffset.of(0, height * -0.10f, width * 0.30f, scale * 0.80f),  // cape: below neck, body back
            SlotOffset.of(0, height * -0.05f, width * 0.35f, scale * 0.70f),   // back item: torso, behind entity
            SlotOffset.of(-width * 0.40f, height * -0.40f, 0, scale * 0.60f), // weapon: at hand/side
            SlotOffset.of(0, 0, 0, scale * 0.50f),         // boots: slightly smaller
            new HeadPivot(-0.05f, -width * 0.30f, 0.12f)       // default head pivot
        );
    }

    /**
     * Check if the entity is in sitting pose.
     */
    public static boolean isSitting(LivingEntity entity) {
        if (entity instanceof Cat cat) return cat.isInSittingPose();
        if (entity instanceof Wolf wolf) return wolf.isInSittingPose();
        if (entity instanceof Fox fox) return fox.isSitting();
        return false;
    }

    /** Get offset for a specific slot */
    public static SlotOffset getSlotOffset(LivingEntity entity, CosmeticType slot) {
        PetOffsets offsets = getOffsets(entity);
        return switch (slot) {
            case HAT -> offsets.hat();
            case GLASSES -> offsets.glasses();
            case COLLAR -> offsets.collar();
            case CAPE -> offsets.cape();
            case BACK_ITEM -> offsets.backItem();
            case WEAPON -> offsets.weapon();
            case BOOTS -> offsets.boots();
            default -> SlotOffset.of(0, 0, 0, 0.5f);
        };
    }

    /** Update a specific slot's offset; the other slots keep the offsets the entity is shown with */
    public static void setSlotOffset(LivingEntity entity, CosmeticType slot, SlotOffset offset) {
        EntityType<?> entityType = entity.getType();
        PetOffsets current = getOffsets(entity);
        HeadPivot hp = current.headPivot();

        PetOffsets updated = switch (slot) {
            case HAT -> new PetOffsets(offset, current.glasses(), current.collar(), current.cape(), current.backItem(), current.weapon(), current.boots(), hp);
            case GLASSES -> new PetOffsets(current.hat(), offset, current.collar(), current.cape(), current.backItem(), current.weapon(), current.boots(), hp);
            case COLLAR -> new PetOffsets(current.hat(), current.glasses(), offset, current.cape(), current.backItem(), current.weapon(), current.boots(), hp);
            case CAPE -> new PetOffsets(current.hat(), current.glasses(), current.collar(), offset, current.backItem(), current.weapon(), current.boots(), hp);
            case BACK_ITEM -> new PetOffsets(current.hat(), current.glasses(), current.collar(), current.cape(), offset, current.weapon(), current.boots(), hp);
            case WEAPON -> new PetOffsets(current.hat(), current.glasses(), current.collar(), current.cape(), current.backItem(), offset, current.boots(), hp);
            case BOOTS -> new PetOffsets(current.hat(), current.glasses(), current.collar(), current.cape(), current.backItem(), current.weapon(), offset, hp);
            default -> current;
        };

        OFFSETS.put(entityType, updated);
    }

    // ===== Persistence =====

    /**
     * Save all entity offsets to config.
     */
    public static void saveCustomOffsets() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        HashMap<String, Map<String, float[]>> customMap = new HashMap<>();

        for (var entry : OFFSETS.entrySet()) {
            String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entry.getKey()).toString();
            Map<String, float[]> slots = new HashMap<>();

            PetOffsets o = entry.getValue();
            slots.put("HAT", toArray(o.hat()));
            slots.put("GLASSES", toArray(o.glasses()));
            slots.put("COLLAR", toArray(o.collar()));
            slots.put("CAPE", toArray(o.cape()));
            slots.put("BACK_ITEM", toArray(o.backItem()));
            slots.put("WEAPON", toArray(o.weapon()));
            slots.put("BOOTS", toArray(o.boots()));

            customMap.put(typeId, slots);
        }

        config.setCosmeticOffsets(customMap);
    }

    /**
     * Load custom entity offsets from config.
     */
    public static void loadCustomOffsets() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        Map<String, Map<String, float[]>> customMap = config.getCosmeticOffsets();
        if (customMap == null) return;

        for (var entry : customMap.entrySet()) {
            try {
                Identifier id = Identifier.parse(entry.getKey());
                EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                if (entityType == null) continue;

                Map<String, float[]> slots = entry.getValue();

                SlotOffset hat = loadSlot(slots, "HAT");
                SlotOffset glasses = loadSlot(slots, "GLASSES");
                SlotOffset collar = loadSlot(slots, "COLLAR");
                SlotOffset cape = loadSlot(slots, "CAPE");
                SlotOffset backItem = loadSlot(slots, "BACK_ITEM");
                SlotOffset weapon = loadSlot(slots, "WEAPON");
                SlotOffset boots = loadSlot(slots, "BOOTS");

                // The config holds no head pivot, so keep the one already known for this type
                HeadPivot hp = OFFSETS.getOrDefault(entityType, DEFAULT).headPivot();
                OFFSETS.put(entityType, new PetOffsets(hat, glasses, collar, cape, backItem, weapon, boots, hp));
            } catch (Exception e) {
                // Silently skip invalid entries
            }
        }
    }

    /** The stored form of a slot: position, uniform scale, then pitch and yaw (read back by loadSlot). */
    private static float[] toArray(SlotOffset s) {
        return new float[]{s.x(), s.y(), s.z(), s.scaleW(), s.rotX(), s.rotY()};
    }

    private static SlotOffset loadSlot(Map<String, float[]> slots, String name) {
        float[] values = slots.get(name);
        if (values == null || values.length < 4) return SlotOffset.of(0, 0, 0, 0.5f);
        return new SlotOffset(values[0], values[1], values[2], values[3], values[3], values[3],
                values.length > 5 ? values[4] : 0f, values.length > 5 ? values[5] : 0f);
    }
}
