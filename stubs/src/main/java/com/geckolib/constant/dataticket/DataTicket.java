/* Stand-in for the host class com.geckolib.constant.dataticket.DataTicket: only what the mod calls.
 * A typed key for a value that a render state carries. */
package com.geckolib.constant.dataticket;

public final class DataTicket<D> {
    private final String id;

    private DataTicket(String id) {
        this.id = id;
    }

    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
