/*
 * Checks that Wrapper.getDriverVersion gives one "name version" line for each jar in a directory,
 * taking the version from the manifest, and gives an empty string for a directory that does not
 * exist. After each test the bus settings are cleared.
 */
package com.ralvadex.omnidriver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules under the simple Wrapper: the jar versions. */
class WrapperRulesTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void driverVersionListsEachJarWithItsManifestVersion() throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("OpenIDE-Module-Specification-Version", "2.41");
        // The jar has a manifest and no entries, and close writes it out.
        new JarOutputStream(new FileOutputStream(dir.resolve("driver.jar").toFile()), manifest).close();
        Wrapper wrapper = new Wrapper();
        assertEquals("driver.jar 2.41\n", wrapper.getDriverVersion(dir.toString()));
        // No directory means no jars, so no lines.
        assertEquals("", wrapper.getDriverVersion(dir.resolve("missing").toString()));
    }
}
