/* Stand-in for the host class com.mojang.blaze3d.platform.NativeImage: only what the mod calls.
 * Holds a java.awt image; writeToFile writes it as PNG and records the file. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import standin.Recorder;

public class NativeImage implements AutoCloseable {
    private BufferedImage image;

    public NativeImage(int width, int height, boolean clear) {
        this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("not an image");
        return new NativeImage(read);
    }

    public void writeToFile(File file) throws IOException {
        if (image == null) throw new IllegalStateException("image closed");
        ImageIO.write(image, "png", file);
        Recorder.event("file", file.getPath());
    }

    @Override
    public void close() {
        image = null;
    }
}
