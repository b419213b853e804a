package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The channel rules of the ADC1000-USB: present flags in info slot 1, and the pixel modes. */
class ADC1000ChannelRulesTest {

    @TempDir
    Path dir;

    @BeforeEach
    void oneDevice() throws Exception {
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        System.setProperty("uniusb.devices", "4100");
    }

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void presentChannelsFollowTheVectorInSlotOneAndStayWithTheDevice() throws Exception {
        ADC1000USB s = new ADC1000USB(0);
        // slot 1 is "5": channels 0 and 2, each with the calibration of its own slots (2 + 4c)
        assertArrayEquals(new int[] { 0, 2 },
                ((MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class)).getChannelIndices());
        assertEquals(2, s.getNumberOfEnabledChannels());
        assertNull(s.getChannels()[1]);
        assertEquals(540.0, s.getChannels()[2].getCoefficients().getWlIntercept());

        s.setChannelPresent(1, true);
        assertEquals("7", s.getInfo(1));
        assertTrue(s.isChannelPresent(1));
        assertArrayEquals(new int[] { 0, 1, 2 },
                ((MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class)).getChannelIndices());
        assertEquals(3, s.getNumberOfEnabledChannels());
        assertEquals(440.0, s.getChannels()[1].getCoefficients().getWlIntercept());
        s.setChannelPresent(2, false);
        assertEquals("3", s.getInfo(1));
        assertNull(s.getChannels()[2]);
        assertEquals(2, s.getNumberOfEnabledChannels());
        // asking again for the state a channel has writes nothing; channel 8 is no channel
        s.setInfo(1, "1");
        s.setChannelPresent(1, true);
        s.setChannelPresent(8, true);
        assertEquals("1", s.getInfo(1));
        assertFalse(s.isChannelPresent(8));
        s.setInfo(1, "3");
        s.closeSpectrometer();

        // the device keeps the vector: opened again, it has channels 0 and 1
        s = new ADC1000USB(0);
        assertTrue(s.isChannelPresent(1));
        assertFalse(s.isChannelPresent(2));
        Spectrum spectrum = s.getChannels()[1].getSpectrum();
        assertArrayEquals(new double[] { 5, 10, 15, 5 }, java.util.Arrays.copyOf(spectrum.getSpectrum(), 4));
        s.closeSpectrometer();
    }

    @Test
    void withTheRotatorOnEachEnabledChannelReadsItsOwnLight() throws Exception {
        ADC1000USB s = new ADC1000USB(0);
        s.setRotatorEnabled(true);
        // the device reads channels 0 and 2 in turn: channel 0 the even pixels at full light,
        // channel 2 the odd ones at a third
        assertArrayEquals(new double[] { 10, 30, 20, 10 },
                java.util.Arrays.copyOf(s.getChannels()[0].getSpectrum().getSpectrum(), 4));
        assertArrayEquals(new double[] { 7, 3, 10, 7 },
                java.util.Arrays.copyOf(s.getChannels()[2].getSpectrum().getSpectrum(), 4));
        s.closeSpectrometer();
    }

    @Test
    void rotatorAndDeepWellChangePixelCountsAndWavelengths() throws Exception {
        ADC1000USB s = new ADC1000USB(0);
        MultiChannelImpl multiChannel = (MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class);
        SpectrometerChannel c0 = s.getChannels()[0];
        // 340 + 0.38 p - 1.5E-5 p^2 at the detector pixel p
        double at20 = 340 + 0.38 * 20 - 1.5E-5 * 400;

        // the rotator shares the pixels between the two enabled channels
        multiChannel.setRotatorEnabled(true);
        assertEquals(1024, c0.getNumberOfPixels());
        assertEquals(1024, s.getChannels()[2].getNumberOfPixels());
        assertEquals(at20, c0.getWavelength(10), 1e-9);
        // selecting one channel stops it
        s.setChannelMux(2);
        assertFalse(s.isRotatorEnabled());
        assertEquals(2048, c0.getNumberOfPixels());
        assertEquals(340 + 0.38 * 10 - 1.5E-5 * 100, c0.getWavelength(10), 1e-9);

        // deep well: 1024 pixels, each the second detector pixel, flagged in slot 42
        multiChannel.setDeepWellStatus(true);
        assertEquals("255", s.getInfo(42));
        assertEquals(1024, c0.getNumberOfPixels());
        assertEquals(at20, c0.getAllWavelengths()[10], 1e-9);
        Spectrum spectrum = c0.getSpectrum();
        assertEquals(1024, spectrum.getSpectrum().length);
        assertArrayEquals(new double[] { 10, 30, 20, 10 }, java.util.Arrays.copyOf(spectrum.getSpectrum(), 4));
        s.closeSpectrometer();

        s = new ADC1000USB(0);
        assertTrue(s.isDeepWell());
        assertEquals(1024, s.getChannels()[0].getNumberOfPixels());
        s.closeSpectrometer();
    }
}
