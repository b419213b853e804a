package com.ralvadex.omnidriver.spectrometer.mmsraman.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The MMSRamanTest program against a simulated MMS Raman (product 0). */
class MMSRamanTestTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    /** @return what the program prints for a simulated MMS Raman RAMAN1 */
    private String runProgram() throws Exception {
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        System.setProperty("uniusb.devices", "0:RAMAN1");
        String printed;
        SimulatedBus.capture();
        try {
            MMSRamanTest.main(new String[0]);
        } finally {
            printed = SimulatedBus.printed();
        }
        return printed;
    }

    @Test
    void mainPrintsTheDeviceItsCalibrationLaserPixelsAndWavelengths() throws Exception {
        String out = runProgram();

        assertTrue(out.contains("CCD Pixel Width: 1024"), out);
        assertTrue(out.contains("DSP Firmware: 3.0.3.0"), out);
        assertTrue(out.contains("Serial number: RAMAN1"), out);
        assertTrue(out.contains("Laser Wavelength: 785.0"), out);
        // the safety key is on, so the laser is enabled and lights the exposure
        assertTrue(out.contains("Saftey Key On: true"), out);
        assertTrue(!out.contains("safety key is off"), out);
        // the file's counts per 100 ms, at the 1 s the program sets
        assertTrue(out.contains("Pixel values:\n100.0\n200.0\n300.0\n100.0\n"), out);
        // the cubic the calibration's points lie on: 790 + 0.21 p - 1.5e-5 p^2 + 2e-9 p^3
        assertTrue(out.contains("\t0: 790.0000"), out);
        assertTrue(out.contains("\t1000: 987.0000"), out);
        assertTrue(out.endsWith("\nEnd.\n"), out);
    }

    @Test
    void withTheSafetyKeyOffTheLaserStaysOffAndTheProgramSaysSo() throws Exception {
        System.setProperty("uniusb.raman.laser", "keyoff");
        String out = runProgram();

        assertTrue(out.contains("Saftey Key On: false"), out);
        assertTrue(out.contains("A light reconstruction cannot be taken as the safety key is off."), out);
        // no light reaches the CCD: the reconstruction is the dark level less itself
        assertTrue(out.contains("Pixel values:\n0.0\n0.0\n0.0\n"), out);
    }
}
