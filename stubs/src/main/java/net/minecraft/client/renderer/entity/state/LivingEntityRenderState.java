/* Stand-in for the host class net.minecraft.client.renderer.entity.state.LivingEntityRenderState: only what the mod calls. */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
}
