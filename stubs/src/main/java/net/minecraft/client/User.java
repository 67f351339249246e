/* Stand-in for the host class net.minecraft.client.User: only what the mod calls. */
package net.minecraft.client;

public class User {
}
