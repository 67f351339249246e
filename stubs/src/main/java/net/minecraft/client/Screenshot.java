/* Stand-in for the host class net.minecraft.client.Screenshot: only what the mod calls.
 * Hands a blank image the size of the render target. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Consumer;

public class Screenshot {
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        callback.accept(new NativeImage(target.width, target.height, true));
    }
}
