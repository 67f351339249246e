/* Stand-in for the host class net.minecraft.client.CameraType: only what the mod calls (plus the default). */
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK
}
