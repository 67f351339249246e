/* Stand-in for the host class net.neoforged.api.distmarker.Dist: only what the mod calls. */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
