/* Stand-in for the host class net.minecraft.world.entity.EntityType: only what the mod calls. */
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Describes each entity type by an id, a size and a factory, and registers none of them; the game
 * registers these constants in its entity type registry.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Cat> CAT = vanilla("cat", Cat::new, 0.6f, 0.7f);
    public static final EntityType<Fox> FOX = vanilla("fox", Fox::new, 0.6f, 0.7f);
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Wolf::new, 0.6f, 0.85f);
    public static final EntityType<Allay> ALLAY = vanilla("allay", Allay::new, 0.35f, 0.6f);
    public static final EntityType<Slime> SLIME = vanilla("slime", Slime::new, 0.52f, 0.52f);
    public static final EntityType<AgeableMob> RABBIT = animal("rabbit", 0.4f, 0.5f);
    public static final EntityType<AgeableMob> PARROT = animal("parrot", 0.5f, 0.9f);
    public static final EntityType<AgeableMob> OCELOT = animal("ocelot", 0.6f, 0.7f);
    public static final EntityType<AgeableMob> CHICKEN = animal("chicken", 0.4f, 0.7f);
    public static final EntityType<AgeableMob> PIG = animal("pig", 0.9f, 0.9f);
    public static final EntityType<AgeableMob> AXOLOTL = animal("axolotl", 0.75f, 0.42f);
    public static final EntityType<AgeableMob> BEE = animal("bee", 0.7f, 0.6f);
    public static final EntityType<AgeableMob> FROG = animal("frog", 0.5f, 0.5f);
    public static final EntityType<AgeableMob> ARMADILLO = animal("armadillo", 0.7f, 0.65f);
    public static final EntityType<AgeableMob> SNIFFER = animal("sniffer", 1.9f, 1.75f);
    public static final EntityType<AgeableMob> TURTLE = animal("turtle", 1.2f, 0.4f);
    public static final EntityType<AgeableMob> COW = animal("cow", 0.9f, 1.4f);
    public static final EntityType<AgeableMob> SHEEP = animal("sheep", 0.9f, 1.3f);
    public static final EntityType<AgeableMob> GOAT = animal("goat", 0.9f, 1.3f);
    public static final EntityType<AgeableMob> CAMEL = animal("camel", 1.7f, 2.375f);
    public static final EntityType<AgeableMob> DOLPHIN = animal("dolphin", 0.9f, 0.6f);
    public static final EntityType<AgeableMob> STRIDER = animal("strider", 0.9f, 1.7f);
    public static final EntityType<AgeableMob> PANDA = animal("panda", 1.3f, 1.25f);
    public static final EntityType<AgeableMob> POLAR_BEAR = animal("polar_bear", 1.4f, 1.4f);
    public static final EntityType<AgeableMob> HORSE = animal("horse", 1.4f, 1.6f);
    public static final EntityType<AgeableMob> LLAMA = animal("llama", 0.9f, 1.87f);
    public static final EntityType<Mob> IRON_GOLEM = mob("iron_golem", 1.4f, 2.7f);
    public static final EntityType<Mob> SNOW_GOLEM = mob("snow_golem", 0.7f, 1.9f);
    public static final EntityType<Mob> BAT = mob("bat", 0.5f, 0.9f);
    /** Not named by the mod: the types of the stand-in player and of dropped items. */
    public static final EntityType<Player> PLAYER = new EntityType<>(null, MobCategory.MISC, 0.6f, 1.8f, "player", null);
    /**
     * This type has no factory, so create gives null for it, where the game's item type builds an
     * item entity.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(null, MobCategory.MISC, 0.25f, 0.25f, "item", null);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    final float width;
    final float height;
    private final String id;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height,
                       String id, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.id = id;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, float w, float h) {
        return new EntityType<>(factory, MobCategory.MISC, w, h, id, null);
    }

    private static EntityType<AgeableMob> animal(String id, float w, float h) {
        return vanilla(id, (type, level) -> new AgeableMob(type, level) {}, w, h);
    }

    private static EntityType<Mob> mob(String id, float w, float h) {
        return vanilla(id, (type, level) -> new Mob(type, level) {}, w, h);
    }

    public static Identifier getKey(EntityType<?> type) {
        // Reads the id from the key or the constant's own name, where the game looks the type up
        // in its registry.
        return type.key != null ? type.key.identifier() : Identifier.withDefaultNamespace(type.id);
    }

    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is ignored and no feature check is made; the game returns null for a
        // type not enabled in the level.
        return factory != null ? factory.create(this, level) : null;
    }

    public String toShortString() { return id; }

    @Override public String toString() { return getKey(this).toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Both do nothing here; the game's builder marks the type as not saved and not summonable.
         */
        public Builder<T> noSave() { return this; }
        public Builder<T> noSummon() { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, width, height, key.identifier().getPath(), key);
        }
    }
}
