/* Stand-in for the host class net.minecraft.network.protocol.common.custom.CustomPacketPayload: only what the mod calls. */
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
