/* Stand-in for the host class net.minecraft.client.multiplayer.ClientPacketListener: only what the
 * mod calls (hasChannel is a NeoForge extension). */
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class ClientPacketListener {
    private final Connection connection;
    private final ServerData serverData;
    /** Payload channels the server side registered; the host fills it. */
    public final Set<Identifier> channels = new HashSet<>();

    public ClientPacketListener(Connection connection, ServerData serverData) {
        this.connection = connection;
        this.serverData = serverData;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type.id());
    }

    public ServerData getServerData() { return serverData; }

    public Connection getConnection() { return connection; }
}
