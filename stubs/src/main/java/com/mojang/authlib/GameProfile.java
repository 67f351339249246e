/* Stand-in for the host class com.mojang.authlib.GameProfile: only what the mod calls. */
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
