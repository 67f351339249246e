/* Stand-in for the host class net.neoforged.neoforge.network.registration.PayloadRegistrar: only what the mod calls. */
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** One registered payload: its codec, handler and direction. */
    public record Entry(CustomPacketPayload.Type<?> type, StreamCodec<FriendlyByteBuf, ?> codec,
                        IPayloadHandler<?> handler, boolean toClient) {}

    private final Map<Identifier, Entry> entries;

    public PayloadRegistrar(Map<Identifier, Entry> entries) { this.entries = entries; }

    /**
     * Ignored here; NeoForge returns a registrar copy marking its payloads optional.
     */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A repeated id silently overwrites; NeoForge rejects duplicates.
        entries.put(type.id(), new Entry(type, codec, handler, false));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        entries.put(type.id(), new Entry(type, codec, handler, true));
        return this;
    }
}
