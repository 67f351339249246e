/* Stand-in for the host class com.geckolib.renderer.base.GeoRenderState: only what the mod calls. */
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    /** Keeps a value on this render state for the render pass. */
    <D> void addGeckolibData(DataTicket<D> dataTicket, D data);

    /** The value kept under the ticket, or the default when none was kept. */
    <D> D getOrDefaultGeckolibData(DataTicket<D> dataTicket, D defaultValue);
}
