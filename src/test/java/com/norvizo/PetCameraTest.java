/*
 * Checks the pet camera's entity lookup and its snapshot path. One test nulls the mod's spawn
 * handler by reflection to see the controller fall back to the behaviour manager's entity. The
 * other opens the camera with its key, switches mode by button and by M, snaps a photo, and finds
 * the new file by comparing folder listings. It then opens and deletes the photo in the gallery,
 * and goes back to check that gallery textures are released and the player's camera type is
 * restored.
 */
package com.norvizo;

import com.norvizo.camera.PetCameraController;
import com.norvizo.camera.PetScreenshotHelper;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.gui.PetCameraScreen;
import com.norvizo.gui.PetGalleryScreen;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The pet camera ("."), its SNAP and the gallery. */
class PetCameraTest {

    @Test
    void beforeTheSpawnHandlerIsSetTheCameraUsesTheManagedPet() throws Exception {
        TestGame.host();
        // The field is private, so reflection sets it to null; the finally block puts the old
        // handler back, since later tests use the same mod instance.
        Field field = Norvizo.class.getDeclaredField("spawnHandler");
        field.setAccessible(true);
        Object handler = field.get(Norvizo.getInstance());
        field.set(Norvizo.getInstance(), null);
        try {
            assertSame(PetBehaviorManager.getManagedEntity(), PetCameraController.getPetEntity());
        } finally {
            field.set(Norvizo.getInstance(), handler);
        }
    }

    @Test
    void snapWritesAPhotoTheGalleryListsAndDeletes() throws Exception {
        ActivePet.ensure();
        Minecraft mc = Minecraft.getInstance();
        // Starting from first person gives the final check its meaning: while the camera is open
        // the view is third person, and closing must return to this value.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Path folder = TestGame.gameDir().resolve("screenshots/norvizo");
        // The photo list taken before the snap lets the new file be found by difference, whatever
        // photos earlier runs left.
        List<File> before = PetScreenshotHelper.listPhotos();

        TestGame.run("key .", "tick 1");
        assertInstanceOf(PetCameraScreen.class, mc.screen);
        assertTrue(PetCameraController.isActive());
        assertEquals(PetCameraController.Mode.POV, PetCameraController.getMode());
        TestGame.run("click Mode");
        assertEquals(PetCameraController.Mode.SELFIE, PetCameraController.getMode());
        TestGame.run("key M");
        assertEquals(PetCameraController.Mode.POV, PetCameraController.getMode());

        standin.Recorder.drain();
        TestGame.run("click SNAP", "tick 2");
        // The expected file name starts with the pet name, each character outside letters, digits,
        // underscore and hyphen turned into an underscore; for example "Mr. Pip" becomes
        // "Mr__Pip".
        String name = Norvizo.getInstance().getStateManager().getPetName().replaceAll("[^a-zA-Z0-9_-]", "_");
        File photo;
        try (Stream<Path> files = Files.list(folder)) {
            photo = files.map(Path::toFile).filter(f -> !before.contains(f)).findFirst().orElseThrow();
        }
        // After the name come eight digits, six digits and .png, so the pattern checks a timestamp
        // format without knowing the time.
        assertTrue(photo.getName().matches(name + "_\\d{8}_\\d{6}\\.png"), photo.getName());
        assertTrue(standin.Recorder.drain().contains("file: " + photo.getPath()));

        // The gallery lists it newest first; its preview's Delete removes the file.
        TestGame.run("click Gallery");
        assertInstanceOf(PetGalleryScreen.class, mc.screen);
        assertEquals(photo, PetScreenshotHelper.listPhotos().get(0));
        // The point 20, 90 opens the first card, which the check above shows is the new photo.
        TestGame.run("click 20 90", "click Delete");
        assertFalse(photo.exists());
        // Deleting a file that is already gone returns false, so a second delete reports failure.
        assertFalse(PetScreenshotHelper.deletePhoto(photo));

        // Back from the gallery re-inits the camera screen (activate again);
        // closing still restores the first-person camera the player had. Back releases the
        // gallery's photo textures, as Escape does.
        assertFalse(galleryTextures().isEmpty());
        TestGame.run("click < Back");
        assertTrue(galleryTextures().isEmpty());
        assertInstanceOf(PetCameraScreen.class, mc.screen);
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        TestGame.run("click ✕");
        assertNull(mc.screen);
        assertFalse(PetCameraController.isActive());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
    }

    /**
     * Lists the texture manager's registered ids under the gallery's namespace path by reading its
     * private map; an empty result means the gallery freed all its photo textures.
     */
    private static List<String> galleryTextures() throws Exception {
        Field textures = TextureManager.class.getDeclaredField("textures");
        textures.setAccessible(true);
        return ((Map<?, ?>) textures.get(Minecraft.getInstance().getTextureManager())).keySet().stream()
                .map(Object::toString).filter(id -> id.startsWith("norvizo:gallery/")).toList();
    }
}
