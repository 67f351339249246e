/* Stand-in for the host class net.neoforged.fml.loading.FMLPaths: only what the mod calls. */
package net.neoforged.fml.loading;

public class FMLPaths {
}
