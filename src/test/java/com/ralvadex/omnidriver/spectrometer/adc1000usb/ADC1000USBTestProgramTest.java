package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.tests.ADC1000USBTest;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ADC1000USBTest program, driver part and raw commands, against the simulated ADC1000-USB. */
class ADC1000USBTestProgramTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    /** @return the 2048 pixel values of the repeated counts, as the program prints them */
    static String pixels(double... counts) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 2048; i++) {
            line.append(counts[i % counts.length]).append(' ');
        }
        return line.append("\nPixels: 2048").toString();
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void programPrintsChannelsAndTheirSpectraThenTheRawOnes() throws Exception {
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        System.setProperty("uniusb.devices", "4100");
        String out;
        SimulatedBus.capture();
        try {
            ADC1000USBTest.main(new String[0]);
        } finally {
            out = SimulatedBus.printed();
        }
        String[] parts = out.split("Raw values");
        String driver = parts[0];
        String raw = parts[1];

        // the new device enables channels 0 and 2 (slot 1 is "5"); the program adds channel 1
        assertTrue(driver.startsWith("ADC1000USB\n"), out);
        assertTrue(driver.contains("Channel 1 present? false\nChannel 2 present? true\nChannel 3 present? false"), out);
        assertTrue(driver.contains("Number of enabled channels: 2"), out);
        // channel 1 sees half the light: the mux is switched for each channel, in each of the
        // three ways of taking a spectrum
        assertEquals(3, count(driver, "Channel 0\n" + pixels(10, 20, 30)), out);
        assertEquals(3, count(driver, "Channel 1\n" + pixels(5, 10, 15)), out);
        // after channel 1 is added, every present channel is read, channel 2 too
        assertEquals(3, count(driver, "Channel 2\n" + pixels(3, 7, 10)), out);
        assertTrue(driver.contains("end."), out);

        // raw commands: slot 1 now reads "7", so three channels, channel 2 at a third
        assertTrue(raw.contains("Channel 0\n" + pixels(10, 20, 30)), out);
        assertTrue(raw.contains("Channel 1\n" + pixels(5, 10, 15)), out);
        assertTrue(raw.contains("Channel 2\n" + pixels(3, 7, 10)), out);
        assertEquals(0, count(raw, "Channel 3"), out);
    }
}
