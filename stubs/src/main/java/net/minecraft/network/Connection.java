/* Stand-in for the host class net.minecraft.network.Connection: only what the mod calls. */
package net.minecraft.network;

import java.net.SocketAddress;

public class Connection {
    private final SocketAddress remoteAddress;

    public Connection(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public SocketAddress getRemoteAddress() { return remoteAddress; }
}
