/* Stand-in for the host class net.minecraft.client.renderer.entity.state.EntityRenderState: only what the mod calls. */
package net.minecraft.client.renderer.entity.state;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

// GeckoLib adds GeoRenderState to every entity render state.
public class EntityRenderState implements GeoRenderState {
    public EntityType<?> entityType;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    @Override
    public <D> void addGeckolibData(DataTicket<D> dataTicket, D data) {
        geckolibData.put(dataTicket, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D> D getOrDefaultGeckolibData(DataTicket<D> dataTicket, D defaultValue) {
        return (D) geckolibData.getOrDefault(dataTicket, defaultValue);
    }
}
