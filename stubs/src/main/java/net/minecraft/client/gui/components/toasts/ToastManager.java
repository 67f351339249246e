/* Stand-in for the host class net.minecraft.client.gui.components.toasts.ToastManager: only what the mod calls.
 * A toast is not shown: it is recorded for the stand-in host's events command. */
package net.minecraft.client.gui.components.toasts;

import standin.Recorder;

public class ToastManager {
    public void addToast(Toast toast) {
        Recorder.event("toast", String.valueOf(toast));
    }
}
