package com.ralvadex.utilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Finds jar files and reads their manifests.
 */
public class Jars {

    /**
     * @return the jar files in the directory; none when it does not exist
     */
    public static File[] getAllJarsInDirectory(String directory) {
        File[] jars = new File(directory).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jar");
            }
        });
        return (jars == null) ? new File[0] : jars;
    }

    /**
     * @return the main attribute of the jar's manifest, or null when the jar or attribute is missing
     */
    public static String getJarAttribute(File jar, String attribute) {
        try (JarFile jarFile = new JarFile(jar)) {
            Manifest manifest = jarFile.getManifest();
            return (manifest == null) ? null : manifest.getMainAttributes().getValue(attribute);
        } catch (IOException e) {
            return null;
        }
    }
}
