/* Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadHandler: only what the mod calls. */
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
