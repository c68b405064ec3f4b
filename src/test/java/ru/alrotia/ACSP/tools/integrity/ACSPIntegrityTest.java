/*
 * Checks that ACSPIntegrity compares files in a directory against GOST R 34.11-2012 256-bit
 * digests held in a resource bundle keyed by file name: the check passes for an unchanged file and
 * fails after the content changes or the file is deleted. The Robolectric runner supplies the
 * Android classes the code under test needs.
 */
package ru.alrotia.ACSP.tools.integrity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ListResourceBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ZalteVio.JCP.Digest.GostDigest2012_256;
import ru.ZalteVio.JCP.tools.Array;

/** Integrity check of the application's files against their GOST digests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACSPIntegrityTest {

    @Test
    public void changedFileFailsTheCheck() throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File lib = new File(dir, "libfoo.so");
        Files.write(lib.toPath(), "native code".getBytes(StandardCharsets.US_ASCII));
        // The digest is stored as hex text, the same format the bundle is expected to hold.
        final String digest = Array.toHexString(new GostDigest2012_256().digest(Files.readAllBytes(lib.toPath())));
        ACSPIntegrity integrity = new ACSPIntegrity(dir.getPath(), new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"libfoo.so", digest}};
            }
        });
        assertEquals(ACSPIntegrity.INTEGRITY_OK, integrity.check(false));
        Files.write(lib.toPath(), "patched code".getBytes(StandardCharsets.US_ASCII));
        assertEquals(ACSPIntegrity.INTEGRITY_FAILED, integrity.check(false));
        lib.delete();
        // A file listed in the bundle but missing on disk also counts as a failure.
        assertEquals(ACSPIntegrity.INTEGRITY_FAILED, integrity.check(false));
    }
}
