package com.norvizo;

import com.norvizo.update.UpdateChecker;
import com.norvizo.update.UpdateToast;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The start asks Modrinth for NeoForge releases of 26.1.2; the newer
 *  release is found and the title screen's toast announces it. */
class UpdateCheckTest {

    @Test
    void theNewerNeoForgeReleaseIsFoundAndToasted() throws Exception {
        TestGame.host();
        assertTrue(TestGame.tickUntil(() -> UpdateChecker.getCachedResult() != null, 15000));
        UpdateChecker.UpdateResult result = UpdateChecker.getCachedResult();
        assertTrue(result.updateAvailable());
        assertEquals("0.6.1-26.1.2-neoforge", result.latestVersion());
        assertTrue(result.downloadUrl().endsWith("norvizo-0.6.1-26.1.2-neoforge.jar"), result.downloadUrl());

        standin.Recorder.drain();
        UpdateToast.showIfAvailable(); // as TitleScreenMixin does when the title screen opens
        assertTrue(standin.Recorder.drain().contains(
                "toast: Norvizo Update Available - v0.6.1-26.1.2-neoforge is available on Modrinth"));
    }
}
