/* Stand-in for the host class net.minecraft.client.renderer.entity.WolfRenderer: only what the mod calls. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.world.entity.animal.wolf.Wolf;

public class WolfRenderer extends LivingEntityRenderer<Wolf, WolfRenderState, EntityModel<WolfRenderState>> {

    public WolfRenderer(EntityRendererProvider.Context context, EntityModel<WolfRenderState> model) {
        super(context, model);
    }

    @Override
    public WolfRenderState createRenderState() {
        return new WolfRenderState();
    }

    /**
     * Always white here; the game darkens a wet wolf.
     */
    @Override
    protected int getModelTint(WolfRenderState state) {
        return -1;
    }
}
