/* Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: only what the mod
 * calls (plus BLOCK, which the stand-in world looks blocks up in). Plain maps by Identifier. */
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Optional;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new EntityTypeRegistry();

    static {
        // Items and Blocks register their constants here when they load.
        for (String name : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.level.block.Blocks"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Entity type ids come from EntityType.getKey; the EntityType constants are found on first lookup. */
    private static final class EntityTypeRegistry extends MappedRegistry<EntityType<?>> {
        private boolean scanned;

        EntityTypeRegistry() {
            super(Registries.ENTITY_TYPE);
        }

        @Override public synchronized Identifier getKey(EntityType<?> type) {
            Identifier id = super.getKey(type);
            if (id == null && type != null) {
                id = EntityType.getKey(type);
                register(id, type);
            }
            return id;
        }

        /** Like the game's entity type registry, an unknown id gives the pig. */
        @Override public synchronized EntityType<?> getValue(Identifier id) {
            return getOptional(id).orElse(EntityType.PIG);
        }

        @Override public synchronized Optional<EntityType<?>> getOptional(Identifier id) {
            EntityType<?> type = super.getValue(id);
            if (type == null && !scanned) {
                scanned = true;
                for (Field f : EntityType.class.getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == EntityType.class) {
                        try {
                            getKey((EntityType<?>) f.get(null));
                        } catch (IllegalAccessException ignored) {
                        }
                    }
                }
                type = super.getValue(id);
            }
            return Optional.ofNullable(type);
        }
    }
}
