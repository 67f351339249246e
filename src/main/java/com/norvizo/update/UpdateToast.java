/*
 * Reads only UpdateChecker's cached result and never starts a check, so it does nothing until
 * check() has completed, then shows the newer version number at most once per run.
 */
package com.norvizo.update;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/**
 * Shows a system toast when a Norvizo update is available.
 */
public class UpdateToast {
    private static boolean toastShown = false;

    public static void showIfAvailable() {
        if (toastShown) return;
        UpdateChecker.UpdateResult result = UpdateChecker.getCachedResult();
        // A null or no-update result returns before the flag is set, so a later call can still
        // show the toast.
        if (result == null || !result.updateAvailable()) return;

        toastShown = true;
        SystemToast.add(
            Minecraft.getInstance().getToastManager(),
            SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
            Component.literal("Norvizo Update Available"),
            Component.literal("v" + result.latestVersion() + " is available on Modrinth")
        );
    }
}
