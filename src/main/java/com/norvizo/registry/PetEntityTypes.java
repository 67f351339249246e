/*
 * Registers the mod's visual-only pet entity types and connects each one to attributes and a
 * renderer. onRegister must run first: it builds the slime type, the dragon type and one type per
 * CUSTOM_DEFS row, and it fills the static fields and CUSTOM_TYPES. The attribute and renderer
 * hooks then read that shared state. getCustomSpec gives callers the stored idle and walk
 * animation names. onAddLayers separately adds a CosmeticRenderLayer to every living-entity
 * renderer the event exposes.
 */
package com.norvizo.registry;

import com.norvizo.entity.ClientPetCustom;
import com.norvizo.entity.ClientPetDragon;
import com.norvizo.entity.ClientPetSlime;
import com.norvizo.render.CosmeticRenderLayer;
import com.norvizo.render.CustomPetRenderer;
import com.norvizo.render.DragonPetRenderer;
import com.norvizo.render.SlimePetRenderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Slime;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Custom entity types for pet models.
 * Each custom pet has its own EntityType so its model renders.
 * These entities are VISUAL ONLY — not saved to the world.
 */
public class PetEntityTypes {

    /**
     * Null until onRegister runs. The attribute and renderer hooks pass it to their events as is,
     * and so does NORVIZO_DRAGON below.
     */
    public static EntityType<ClientPetSlime> NORVIZO_SLIME;

    public static EntityType<ClientPetDragon> NORVIZO_DRAGON;

    /**
     * Per-pet entry for the {@link ClientPetCustom} path. Keyed by petType id.
     * Populated when entity types are registered in {@link #onRegister}.
     */
    public record CustomPetSpec(EntityType<ClientPetCustom> type, String idleAnim, String walkAnim) {}

    /**
     * Filled only inside onRegister, with one entry per CUSTOM_DEFS row keyed by the bare petId; a
     * repeated petId would replace the earlier entry.
     */
    private static final Map<String, CustomPetSpec> CUSTOM_TYPES = new HashMap<>();

    /**
     * Returns null for an unknown id, and for any id looked up before onRegister has filled the
     * map.
     */
    public static EntityType<ClientPetCustom> getCustomType(String petId) {
        CustomPetSpec spec = CUSTOM_TYPES.get(petId);
        return spec == null ? null : spec.type();
    }

    public static CustomPetSpec getCustomSpec(String petId) {
        return CUSTOM_TYPES.get(petId);
    }

    /**
     * Entity types for the 12 individual .geo pets.
     * Registered in onRegister alongside NORVIZO_SLIME/NORVIZO_DRAGON.
     */
    private record CustomDef(String petId, String texture, String bone, String idle, String walk) {}
    /**
     * petId sets both the registry path (petId + "_pet") and the CUSTOM_TYPES key. texture and
     * bone go only to the renderer, and idle and walk go only into CustomPetSpec. texture can
     * differ from petId, as it does for nimbus_pup.
     */
    private static final CustomDef[] CUSTOM_DEFS = {
        new CustomDef("clockwork_sentinel",  "clockwork_sentinel",      "head",       "idle", "move"),
        new CustomDef("duck_parade",         "duck_parade",             "duck_head",  "idle", "walk"),
        new CustomDef("hermit_crab",         "hermit_crab",             "head",       "idle", "walk"),
        new CustomDef("jellyfish_bloom",     "jellyfish_bloom",         "core",       "idle", "move"),
        new CustomDef("lantern_imp",         "lantern_imp",             "head",       "idle", "walk"),
        new CustomDef("mini_gryphon",        "mini_gryphon",            "neck",       "idle", "walk"),
        new CustomDef("mocchi_rabbit",       "mocchi_rabbit",           "ear_right2", "idle", "move"),
        new CustomDef("nimbus_pup",          "nimbus_pup_normal",       "hair",       "idle", "move"),
        new CustomDef("pigmy_kraken",        "pigmy_kraken",            "bone",       "idle", "move"),
        new CustomDef("pocket_phoenix",      "pocket_phoenix",          "head",       "idle", "walk"),
        new CustomDef("shadowling_wolf",     "shadowling_wolf",         "head",       "idle", "walk"),
        new CustomDef("star_sprite",         "star_sprite",             "star",       "idle", "walk"),
    };

    /**
     * Uses the norvizo namespace, which matches the identifiers that onRegister registers; for
     * example, "duck_parade_pet" gives norvizo:duck_parade_pet.
     */
    private static ResourceKey<EntityType<?>> keyOf(String id) {
        return ResourceKey.create(BuiltInRegistries.ENTITY_TYPE.key(), Identifier.fromNamespaceAndPath("norvizo", id));
    }

    /**
     * Every pet type has the MISC category and a 0.5 by 0.5 box. noSave and noSummon keep
     * instances out of saved world data and out of the summon command.
     */
    private static <T extends Entity> EntityType<T> build(String id, EntityType.EntityFactory<T> factory) {
        return EntityType.Builder.<T>of(factory, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .noSave()
                .noSummon()
                .build(keyOf(id));
    }

    public static void register() {
        // Entries instantiated in onRegister().
    }

    public static void onRegister(RegisterEvent event) {
        // The callback runs only for the entity-type registry, and the static fields are assigned
        // inside it.
        event.register(Registries.ENTITY_TYPE, helper -> {
            NORVIZO_SLIME = build("slime_pet", (t, l) -> null);
            helper.register(Identifier.fromNamespaceAndPath("norvizo", "slime_pet"), NORVIZO_SLIME);

            NORVIZO_DRAGON = build("dragon_pet", (t, l) -> null);
            helper.register(Identifier.fromNamespaceAndPath("norvizo", "dragon_pet"), NORVIZO_DRAGON);

            // 12 individual-tier .geo pets. One EntityType per pet, shared ClientPetCustom class.
            for (CustomDef d : CUSTOM_DEFS) {
                EntityType<ClientPetCustom> type = build(d.petId() + "_pet", (t, l) -> null);
                helper.register(Identifier.fromNamespaceAndPath("norvizo", d.petId() + "_pet"), type);
                // The key is the bare petId, such as "hermit_crab", not the registry path
                // "hermit_crab_pet".
                CUSTOM_TYPES.put(d.petId(), new CustomPetSpec(type, d.idle(), d.walk()));
            }
        });
    }

    /**
     * Must run after onRegister, because before that the fields are null and CUSTOM_TYPES is
     * empty. Only the slime adds ATTACK_DAMAGE on top of the slime defaults; the other types use
     * plain mob attributes.
     */
    public static void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(NORVIZO_SLIME, Slime.createMobAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .build());
        event.put(NORVIZO_DRAGON, Mob.createMobAttributes().build());
        for (CustomPetSpec spec : CUSTOM_TYPES.values()) {
            event.put(spec.type(), Mob.createMobAttributes().build());
        }
    }

    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NORVIZO_SLIME, SlimePetRenderer::new);
        event.registerEntityRenderer(NORVIZO_DRAGON, DragonPetRenderer::new);
        for (CustomDef d : CUSTOM_DEFS) {
            // A petId missing from CUSTOM_TYPES, as happens before onRegister, makes get return
            // null and this line throw a NullPointerException.
            var type = CUSTOM_TYPES.get(d.petId()).type();
            // The lambda captures d, so each renderer receives its own pet's id, texture and bone.
            event.registerEntityRenderer(type, ctx -> new CustomPetRenderer(ctx, d.petId(), d.texture(), d.bone()));
        }
    }

    /**
     * Add the cosmetic render layer to every living-entity renderer registered with
     * EntityRenderersEvent.AddLayers. Iterating entity types at add-time ensures
     * custom Norvizo types (registered in this mod) are included.
     */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (EntityType<?> type : event.getEntityTypes()) {
            EntityRenderer<?, ?> renderer = event.getRenderer(type);
            // Renderers that are not LivingEntityRenderer instances get no cosmetic layer.
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> livingRenderer) {
                // The wildcard renderer type cannot match CosmeticRenderLayer's generic
                // parameters, so raw types and an unchecked cast are used.
                @SuppressWarnings({"rawtypes", "unchecked"})
                CosmeticRenderLayer layer = new CosmeticRenderLayer((RenderLayerParent) livingRenderer);
                ((LivingEntityRenderer) livingRenderer).addLayer(layer);
            }
        }
    }
}
