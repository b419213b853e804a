/*
 * Starts the TestWrapperFeatures program in a child java process, using the current java.home and
 * class path, and passes the simulated devices and a three-line spectrum file as -D properties. It
 * returns the exit code on the first line, followed by the merged stdout and stderr. The tests
 * match fragments of that text: each device's name, firmware, integration time, sampled pixels,
 * wavelengths and board temperature. They also check exit code 1 with no devices, and the closing
 * lines of the throughput loop on a Blaze.
 */
package com.ralvadex.omnidriver.api.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TestWrapperFeatures program, run in a child JVM since it ends with System.exit. */
class TestWrapperFeaturesTest {

    /**
     * JUnit gives each test a fresh directory, so each run writes its own spectrum file.
     */
    @TempDir
    Path dir;

    /** @return the exit code followed by the program's output */
    private String run(String devices) throws Exception {
        Path spectrum = Files.write(dir.resolve("spectrum.txt"), "10\n20\n30\n".getBytes());
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // With null the property is left out entirely, so the child sees no devices at all.
        if (devices != null) {
            command.add("-Duniusb.devices=" + devices);
        }
        command.add("-Duniusb.spectrum=" + spectrum);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(TestWrapperFeatures.class.getName());
        // Merging stderr into stdout lets a single stream be read. Reading it to the end before
        // waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        // The exit code comes first so that tests can check it with startsWith.
        return process.waitFor() + "\n" + out;
    }

    @Test
    void programReportsEachSpectrometerAndExitsOneWithoutAny() throws Exception {
        String out = run("4126:FIRST,4130:U4,16388:QEP1");
        assertTrue(out.startsWith("0\n"), out);
        assertTrue(out.contains("OmniDriver API version: 1.0"), out);
        assertTrue(out.contains("spectrometer name: USB2000Plus\nserial number: FIRST\nHost version: 2.41.1\nHost Model name: USB2000+"), out);
        assertTrue(out.contains("integration time: 0 usec\nChanging integration time\nPresent time: 100000 usec"), out);
        // every 128th pixel: line (j % 3) of the file at 100 ms
        assertTrue(out.contains("--------- true\n0: 10.0\n128: 30.0\n256: 20.0\n384: 10.0"), out);
        // The first wavelength is the 340.0 intercept.
        assertTrue(out.contains("Wavelengths\n340.0\n340.379985\n"), out);
        // the Version feature and the board thermometer (27.5 degrees) of a USB2000+ and a USB4000
        assertTrue(out.contains("support ver: USB2000+ 2.41.1\nFeature supported version: true"), out);
        assertTrue(out.contains("support ver: USB4000 3.00.1\nFeature supported version: true"), out);
        // split(...).length - 1 counts the occurrences, so it undercounts if the text ends with
        // the marker. Two here means only the USB2000+ and the USB4000 report a board temperature,
        // not the QEPro.
        assertEquals(2, out.split("Board Temp avail\nBoard Temperature: 27.5\n").length - 1, out);
        assertTrue(out.contains("spectrometer name: QEPro\nserial number: QEP1\nHost version: 1.5\n"), out);
        assertTrue(out.contains("# of Pixels 1044\n--------- true\n0: 10.0\n128: 30.0\n"), out);
        // One per device: each of the three is moved to 100000 usec.
        assertEquals(3, out.split("Present time: 100000 usec").length - 1, out);

        // With no devices the whole output is fixed, and the exit code is 1.
        out = run(null);
        assertEquals("1\nOmniDriver API version: 1.0\nNumber of spectrometers detected = 0\n"
                + "No attached spectrometers, exiting.\n", out);
    }

    @Test
    void throughputLoopRunsToItsEndOnABlaze() throws Exception {
        String out = run("8195:BLZ1");
        assertTrue(out.startsWith("0\n"), out);
        assertTrue(out.contains("Throughput avail\nSpectrum count: "), out);
        // endsWith shows the loop finished and restored the device: 100000 usec, back-to-back 1,
        // and the buffer turned back off.
        assertTrue(out.endsWith("back-to-back: 50000\nintegration time: 10 usec\nBuffer set: true\n"
                + "integration time: 100000 usec\nback-to-back: 1\nBuffer set: false\n"), out);
    }
}
