package com.norvizo.camera;

import com.norvizo.Norvizo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/**
 * Save the current frame to {run}/screenshots/norvizo/&lt;petname&gt;_&lt;timestamp&gt;.png.
 * Hands the freshly-saved {@link File} back to a callback.
 */
public class PetScreenshotHelper {

    private static final SimpleDateFormat FILENAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static File getPhotoFolder() {
        File runDir = Minecraft.getInstance().gameDirectory;
        File screenshots = new File(runDir, "screenshots");
        File norvizo = new File(screenshots, "norvizo");
        if (!norvizo.exists()) norvizo.mkdirs();
        return norvizo;
    }

    /**
     * Capture the frame and save it. Calls {@code onSaved} on the main
     * thread with the saved file once the write completes.
     */
    public static void capture(String petName, Consumer<File> onSaved) {
        Minecraft mc = Minecraft.getInstance();
        String safeName = petName != null
                ? petName.replaceAll("[^a-zA-Z0-9_-]", "_")
                : "pet";
        String timestamp = FILENAME_FORMAT.format(new Date());
        String filename = safeName + "_" + timestamp + ".png";
        File outFile = new File(getPhotoFolder(), filename);

        Screenshot.takeScreenshot(mc.getMainRenderTarget(), image -> {
            try {
                image.writeToFile(outFile);
                Norvizo.LOGGER.info("Pet photo saved: {}", outFile.getName());
                mc.execute(() -> { if (onSaved != null) onSaved.accept(outFile); });
            } catch (Exception e) {
                Norvizo.LOGGER.warn("Failed to save pet photo", e);
            } finally {
                image.close();
            }
        });
    }

    /** List all saved pet photos, newest first. Filters by {@code .png} extension. */
    public static List<File> listPhotos() {
        File folder = getPhotoFolder();
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (files == null) return List.of();
        return Arrays.stream(files)
                .sorted(Comparator.comparingLong(File::lastModified).reversed())
                .collect(Collectors.toList());
    }

    /** Delete the photo file. Returns true on success. */
    public static boolean deletePhoto(File file) {
        try {
            return Files.deleteIfExists(file.toPath());
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to delete photo: {}", e.getMessage());
            return false;
        }
    }
}
