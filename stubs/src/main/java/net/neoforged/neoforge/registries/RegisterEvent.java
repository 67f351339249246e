/* Stand-in for the host class net.neoforged.neoforge.registries.RegisterEvent: only what the mod calls. */
package net.neoforged.neoforge.registries;

public class RegisterEvent {
}
