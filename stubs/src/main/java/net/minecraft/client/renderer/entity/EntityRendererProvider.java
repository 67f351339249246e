/* Stand-in for the host class net.minecraft.client.renderer.entity.EntityRendererProvider: only what the mod calls. */
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
    }
}
