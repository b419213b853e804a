/*
 * Exercises SpectralProcessor on the first channel of a simulated product 4126, whose spectrum
 * file repeats 100, 200, 300, 400. Settings made on the processor must reach the acquisition,
 * boxcar smoothing must be applied, and a destroyed processor must refuse to scan. Each test opens
 * the first spectrometer the factory finds, and close shuts it and clears the bus.
 */
package com.ralvadex.spectralprocessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Acquisition rules of the simple API: settings reaching the device, and the processing. */
class SpectralProcessorTest {

    @TempDir
    Path dir;

    Spectrometer spectrometer;

    SpectrometerChannel channel;

    @BeforeEach
    void open() throws IOException {
        // counts per 100 ms: 100, 200, 300, 400, repeated over the 2048 pixels
        SimulatedBus.spectrum(dir, "100\n200\n300\n400\n");
        System.setProperty("uniusb.devices", "4126");
        spectrometer = SpectrometerFactory.getAllSpectrometers()[0];
        channel = spectrometer.getChannels()[0];
    }

    @AfterEach
    void close() throws IOException {
        spectrometer.closeSpectrometer();
        SimulatedBus.clear();
    }

    double[] scan(SpectralProcessor processor) throws IOException {
        // The Spectrum passed in is sized to the channel's pixel count.
        return processor.getSpectrum(new Spectrum(channel.getNumberOfPixels(), 0)).getSpectrum();
    }

    @Test
    void boxcarAveragesNeighboursAndCutsAtTheEnds() throws IOException {
        SpectralProcessor processor = new SpectralProcessor(channel, false);
        // 100000 µs matches the file's 100 ms, so the raw counts equal the file's values, and
        // averaging three identical scans leaves them unchanged.
        processor.setIntegrationTime(100000);
        processor.setScansToAverage(3);
        processor.setSmoothingWindowSize(1);
        double[] pixels = scan(processor);
        // A window of 1 averages one neighbour on each side. Pixel 0 has no left neighbour, giving
        // (100+200)/2 = 150. Pixel 1 is (100+200+300)/3 = 200, pixel 2 is (200+300+400)/3 = 300,
        // and pixel 3 is (300+400+100)/3 = 800/3.
        assertArrayEquals(new double[] { 150, 200, 300, 800 / 3.0 }, java.util.Arrays.copyOf(pixels, 4));
    }

    @Test
    void destroyedProcessorTakesNoSpectrum() {
        SpectralProcessor processor = new SpectralProcessor(channel, false);
        processor.destroyProcessor();
        assertThrows(IOException.class, () -> scan(processor));
    }
}
