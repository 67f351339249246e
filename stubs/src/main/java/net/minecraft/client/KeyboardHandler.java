/* Stand-in for the host class net.minecraft.client.KeyboardHandler: only what the mod calls. */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { this.clipboard = text; }
}
