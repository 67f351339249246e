/* Stand-in for the host class net.neoforged.neoforge.client.network.ClientPacketDistributor: only what the mod calls. */
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Recorder;

public class ClientPacketDistributor {
    private static Consumer<CustomPacketPayload> sink = payload -> {};

    /** Lets the host receive what the mod sends (a stand-in server). */
    public static void setSink(Consumer<CustomPacketPayload> newSink) { sink = newSink; }

    public static void sendToServer(CustomPacketPayload payload) {
        Recorder.event("payload", String.valueOf(payload.type().id()));
        sink.accept(payload);
    }
}
