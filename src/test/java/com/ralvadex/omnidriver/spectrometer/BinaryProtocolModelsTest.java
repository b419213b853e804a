/*
 * Checks that the binary-message models open through SpectrometerFactory in a fixed order, report
 * their names and serials, and scale counts with integration time. It also checks that the STS raw
 * type keeps the dark baseline and that a Blaze trigger mode refused on a closed device is not
 * recorded. Each test lists its devices in the uniusb.devices system property as productID:serial
 * pairs, usually after giving SimulatedBus.spectrum the lines to serve. The factory then opens
 * every listed device, and clearBus runs after each test.
 */
package com.ralvadex.omnidriver.spectrometer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumType;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumTypeSelectImpl_STSBase;
import com.ralvadex.omnidriver.spectra.Spectrum;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The binary-message models open through the factory, acquire and answer their features. */
class BinaryProtocolModelsTest {

    /**
     * JUnit makes a new directory for each test; it is handed to SimulatedBus.spectrum together
     * with the spectrum lines.
     */
    @TempDir
    Path dir;

    @AfterEach
    void clearBus() throws Exception {
        // Runs after every test, whether it passed or failed, so the bus is cleared even when an
        // assertion throws halfway through.
        SimulatedBus.clear();
    }

    @Test
    void ventanaQEProSTSAndBlazeOpenAcquireAndAnswerTheirFeatures() throws Exception {
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        // Four product ID and serial pairs; the count check below fails if the factory skips or
        // doubles any of them.
        System.setProperty("uniusb.devices", "20480:VEN1,16388:QE1,16384:STS1,8195:BLZ1");

        Spectrometer[] specs = SpectrometerFactory.getAllSpectrometers();
        assertEquals(4, specs.length);
        // The finally block closes every opened spectrometer even when an assertion fails partway
        // through the loop.
        try {
            // factory order: Ventana, QEPro, STS, Blaze; pixel 5 is line 5 % 3 = 2, 30 counts per 100 ms
            String[] names = { "Ventana", "QEPro", "STS", "BlazeUSB" };
            String[] serials = { "VEN1", "QE1", "STS1", "BLZ1" };
            for (int i = 0; i < 4; i++) {
                assertEquals(names[i], specs[i].getName());
                assertEquals(serials[i], specs[i].getSerialNumber());
                // 200000 us is 200 ms, twice the 100 ms the counts are given for, so pixel 5's 30
                // counts become 60.
                specs[i].setIntegrationTime(200000);
                Spectrum scan = specs[i].getChannels()[0].getSpectrum();
                assertEquals(60.0, scan.getSpectrum()[5], names[i]);
            }
            // raw STS spectra keep the simulated dark baseline of 50 counts
            ((SpectrumTypeSelectImpl_STSBase) specs[2].getFeatureController(SpectrumTypeSelectImpl_STSBase.class))
                    .setSpectrumType(SpectrumType.RAW);
            // 60 signal counts plus the 50-count baseline give 110; the default type read 60
            // above, so it leaves the baseline out.
            assertEquals(110.0, specs[2].getChannels()[0].getSpectrum().getSpectrum()[5]);
            // A raw read of 110 counts must not set the saturated flag.
            assertFalse(specs[2].getChannels()[0].getSpectrum().isSaturated());

            // the Blaze describes its 4 optical-dark pixels
            assertEquals(4, specs[3].getNumberOfDarkCCDPixels());
        } finally {
            for (Spectrometer spec : specs) {
                spec.closeSpectrometer();
            }
        }
    }

    @Test
    void w1064ModelsRaiseATimeBelowOneIncrementToTheIncrement() throws Exception {
        // A single line serves every pixel, so pixel 5 reads 5000 counts per 100 ms.
        SimulatedBus.spectrum(dir, "5000\n");
        System.setProperty("uniusb.devices", "20481:WM1,20482:WV1");
        Spectrometer[] specs = SpectrometerFactory.getAllSpectrometers();
        assertEquals(2, specs.length);
        for (Spectrometer spec : specs) {
            // the declared minimum of 1 goes out as 1000 us, not 0: 5000 counts per 100 ms give 50
            spec.setIntegrationTime(spec.getIntegrationTimeMinimum());
            // Traced: 5000 * 1000 / 100000 = 50; a time sent as 0 would give no counts at all.
            assertEquals(50.0, spec.getChannels()[0].getSpectrum().getSpectrum()[5], spec.getName());
            spec.closeSpectrometer();
        }
    }

    @Test
    void blazeTriggerModeThatTheDeviceDidNotTakeIsSentAgain() throws Exception {
        System.setProperty("uniusb.devices", "8195:BLZ2");
        Spectrometer blaze = SpectrometerFactory.getAllSpectrometers()[0];
        HardwareTriggerImpl trigger = (HardwareTriggerImpl) blaze.getFeatureController(HardwareTriggerImpl.class);
        // Mode 1 is sent while the device is open and becomes the mode the getter reports.
        trigger.setExternalTriggerMode(1);
        blaze.closeSpectrometer();
        // With the device closed, sending mode 2 throws; the second identical call must throw too,
        // which shows that the failed mode was not recorded as set and is sent again.
        assertThrows(IOException.class, () -> trigger.setExternalTriggerMode(2));
        assertThrows(IOException.class, () -> trigger.setExternalTriggerMode(2));
        // After two failed sends the getter still reports 1, the last mode the device took.
        assertEquals(Integer.valueOf(1), trigger.getExternalTriggerMode());
    }
}
