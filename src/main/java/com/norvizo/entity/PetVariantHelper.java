/*
 * Lists hard-coded cat, wolf, fox and slime variant ids with display names, applies a chosen id to
 * a live entity and reads the entity's current id back. Entities are matched with instanceof
 * checks, and the same string ids serve as input to applyVariant and as output of
 * getCurrentVariant. Cat and wolf ids become keys in the client level's variant registries, fox
 * ids map onto the Fox.Variant enum, and slime ids are never applied here: applyVariant only
 * reports that a slime pet needs its renderer rebuilt. A caller would typically show getVariants,
 * pass the picked id to applyVariant and use getCurrentVariant to mark the current choice.
 */
package com.norvizo.entity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

public class PetVariantHelper {

    /**
     * Variant definition with display name
     */
    public record VariantInfo(String id, String displayName) {}

    /**
     * Get all variants for a pet type
     */
    public static List<VariantInfo> getVariants(LivingEntity entity) {
        // Any entity that matches none of the four checks, including a null entity, falls through
        // to an empty list, so callers can show an empty picker without a null check.
        if (entity instanceof Cat) {
            return getCatVariants();
        } else if (entity instanceof Wolf) {
            return getWolfVariants();
        } else if (entity instanceof Fox) {
            return getFoxVariants();
        } else if (entity instanceof ClientPetSlime) {
            return getSlimeVariants();
        }
        return List.of();
    }

    /**
     * Get variants based on pet type ID (for when entity isn't loaded)
     */
    public static List<VariantInfo> getVariantsForType(String petTypeId) {
        // Same lists as getVariants, keyed by a plain type string; matching is exact and
        // case-sensitive, so "Cat" or null-free unknown strings like "parrot" give an empty list.
        return switch (petTypeId) {
            case "cat" -> getCatVariants();
            case "wolf" -> getWolfVariants();
            case "fox" -> getFoxVariants();
            case "slime" -> getSlimeVariants();
            default -> List.of();
        };
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // SLIME AND CAT VARIANTS
    // ═══════════════════════════════════════════════════════════════════════════

    private static List<VariantInfo> getSlimeVariants() {
        // The "_slime" ids are not passed to any registry or enum in this class; applyVariant
        // returns true for slime pets and leaves using the id to the caller.
        return List.of(
                new VariantInfo("crystal_slime", "Crystal"),
                new VariantInfo("fire_slime", "Fire"),
                new VariantInfo("ice_slime", "Ice"),
                new VariantInfo("nature_slime", "Nature"),
                new VariantInfo("shadow_slime", "Shadow"),
                new VariantInfo("water_slime", "Water"),
                new VariantInfo("lightning_slime", "Lightning"),
                new VariantInfo("pink_slime", "Pink"),
                new VariantInfo("ruby_slime", "Ruby"),
                new VariantInfo("earth_slime", "Earth"),
                new VariantInfo("light_slime", "Light"),
                new VariantInfo("poison_slime", "Poison")
        );
    }

    private static List<VariantInfo> getCatVariants() {
        return List.of(
                new VariantInfo("tabby", "Tabby"),
                new VariantInfo("black", "Black"),
                new VariantInfo("red", "Red"),
                new VariantInfo("siamese", "Siamese"),
                new VariantInfo("british_shorthair", "British Shorthair"),
                new VariantInfo("calico", "Calico"),
                new VariantInfo("persian", "Persian"),
                new VariantInfo("ragdoll", "Ragdoll"),
                new VariantInfo("white", "White"),
                new VariantInfo("jellie", "Jellie"),
                new VariantInfo("all_black", "All Black")
        );
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // WOLF VARIANTS
    // ═══════════════════════════════════════════════════════════════════════════

    private static List<VariantInfo> getWolfVariants() {
        return List.of(
                new VariantInfo("pale", "Pale"),
                new VariantInfo("spotted", "Spotted"),
                new VariantInfo("snowy", "Snowy"),
                new VariantInfo("black", "Black"),
                new VariantInfo("ashen", "Ashen"),
                new VariantInfo("rusty", "Rusty"),
                new VariantInfo("woods", "Woods"),
                new VariantInfo("chestnut", "Chestnut"),
                new VariantInfo("striped", "Striped")
        );
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // FOX VARIANTS
    // ═══════════════════════════════════════════════════════════════════════════

    private static List<VariantInfo> getFoxVariants() {
        return List.of(
                new VariantInfo("red", "Red Fox"),
                new VariantInfo("snow", "Snow Fox")
        );
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // APPLY VARIANTS
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Apply a variant to an entity
     * @return true if the entity is a slime pet (requires renderer rebuild)
     */
    public static boolean applyVariant(LivingEntity entity, String variantId) {
        // A null or empty id changes nothing and returns false, even for a slime pet.
        if (variantId == null || variantId.isEmpty()) return false;
        if (entity instanceof Cat cat) {
            applyCatVariant(cat, variantId);
        } else if (entity instanceof Fox fox) {
            applyFoxVariant(fox, variantId);
        } else if (entity instanceof Wolf wolf) {
            applyWolfVariant(wolf, variantId);
        } else if (entity instanceof ClientPetSlime) {
            // Only this branch returns true; cat, fox and wolf changes are applied directly and
            // report false.
            return true; // signal caller to rebuild renderer
        }
        return false;
    }

    private static void applyCatVariant(Cat cat, String variantId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Cat variants are data-driven, so the id is resolved against the registry of the current
        // client level rather than a fixed enum.
        Registry<CatVariant> registry = mc.level.registryAccess().lookupOrThrow(Registries.CAT_VARIANT);
        // The id becomes the path of a default-namespace key, e.g. "calico" becomes a key whose
        // path is "calico" in the cat variant registry.
        ResourceKey<CatVariant> key = ResourceKey.create(Registries.CAT_VARIANT, 
                Identifier.withDefaultNamespace(variantId));
        
        // An id missing from the registry gives an empty Optional, so the cat keeps its current
        // variant and no error is raised.
        registry.get(key).ifPresent(cat::setVariant);
    }

    private static void applyFoxVariant(Fox fox, String variantId) {
        try {
            // Ids are upper-cased to match enum constant names, e.g. "snow" becomes SNOW; an
            // unknown id makes valueOf throw, which the catch turns into a no-op.
            fox.setVariant(Fox.Variant.valueOf(variantId.toUpperCase()));
        } catch (IllegalArgumentException e) {
            // Invalid variant, ignore
        }
    }

    private static void applyWolfVariant(Wolf wolf, String variantId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Same key construction as for cats: "snowy" yields a wolf variant key with path "snowy",
        // and setVariant runs only if the registry holds it.
        Registry<WolfVariant> registry = mc.level.registryAccess().lookupOrThrow(Registries.WOLF_VARIANT);
        ResourceKey<WolfVariant> key = ResourceKey.create(Registries.WOLF_VARIANT,
                Identifier.withDefaultNamespace(variantId));
        
        registry.get(key).ifPresent(wolf::setVariant);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // GET CURRENT VARIANT
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Get current variant ID for an entity
     */
    public static String getCurrentVariant(LivingEntity entity) {
        if (entity instanceof Cat cat) {
            Holder<CatVariant> holder = cat.getVariant();
            // The registry key's path is the inverse of applyWolfVariant/applyCatVariant, so
            // applying "siamese" and then reading gives "siamese"; a holder with no key falls back
            // to "tabby".
            return holder.unwrapKey()
                    .map(k -> k.identifier().getPath())
                    .orElse("tabby");
        } else if (entity instanceof Fox fox) {
            // Lower-casing the enum name round-trips with applyFoxVariant, e.g. SNOW reads back as
            // "snow".
            return fox.getVariant().name().toLowerCase();
        } else if (entity instanceof Wolf wolf) {
            Holder<WolfVariant> holder = wolf.getVariant();
            return holder.unwrapKey()
                    .map(k -> k.identifier().getPath())
                    .orElse("pale");
        }
        // Slime pets and all other entities give null, unlike getVariants, which returns an empty
        // list for unknown types.
        return null;
    }
}
