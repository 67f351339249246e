/* Stand-in for the host class net.minecraft.client.renderer.entity.state.EntityRenderState: only what the mod calls. */
package net.minecraft.client.renderer.entity.state;

import com.geckolib.renderer.base.GeoRenderState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;

// GeckoLib adds GeoRenderState to every entity render state.
public class EntityRenderState implements GeoRenderState {
    public EntityType<?> entityType;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
}
