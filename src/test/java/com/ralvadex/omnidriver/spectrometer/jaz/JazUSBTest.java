/*
 * Opens a two-channel Jaz in three ways: through the simple Wrapper, through the api Wrapper and
 * through SpectrometerFactory. It checks per-channel serials, wavelengths, spectra and enable
 * state, and the lamp and Indy features. Nonlinearity and stray-light coefficients must be written
 * to and read from each channel's own slots, and the GUI features must include one autonull
 * provider per channel. uniusb.devices lists the Jaz as 8192:serial, uniusb.jaz.channels sets its
 * channel count, and clearBus empties SimulatedBus after each test.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.Wrapper;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.indy.Indy;
import com.ralvadex.omnidriver.features.indy.IndyVoltageSample;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Jaz with two spectrometer channels and an Indy module on the USB stand-in. */
class JazUSBTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void jazOpensScansItsChannelsAndSamplesItsIndy() throws Exception {
        // Three lines, so pixel p reads line p % 3.
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        System.setProperty("uniusb.devices", "8192:JAZ7");
        // The Jaz is given two spectrometer modules.
        System.setProperty("uniusb.jaz.channels", "2");

        // The simple Wrapper opens the Jaz and scans channel 0; pixel 500 is line 2, 30 counts per 100 ms
        Wrapper wrapper = new Wrapper();
        assertEquals(1, wrapper.openAllSpectrometers());
        assertEquals("JazUSB", wrapper.getName(0));
        assertEquals("JAZ7", wrapper.getSerialNumber(0));
        // 1000000 us is ten times 100 ms, so pixel 500's 30 counts become 300.
        wrapper.setIntegrationTime(0, 1000000);
        assertEquals(300.0, wrapper.getScan(0)[500]);
        // Each opening path closes the device before the next one opens it.
        wrapper.closeSpectrometer(0);

        // Fully qualified because the api Wrapper shares its simple name with the Wrapper imported
        // above.
        com.ralvadex.omnidriver.api.wrapper.Wrapper api = new com.ralvadex.omnidriver.api.wrapper.Wrapper();
        assertEquals(1, api.openAllSpectrometers());
        UV_VIS_LightSource lamp = api.getFeatureController_UV_VIS_LightSource(0);
        // initialize is called before the lamp is switched.
        lamp.initialize();
        // The lamp is switched off and then on, and its state is read back after each switch.
        lamp.setVisLampOn(false);
        assertFalse(lamp.isVisLampOn());
        lamp.setVisLampOn(true);
        assertTrue(lamp.isVisLampOn());
        api.closeAllSpectrometers();

        // 0x2000 is 8192, the product ID in the device list.
        JazUSB jaz = (JazUSB) SpectrometerFactory.getSpectrometer(0x2000, 0);
        jaz.setIntegrationTime(200000);
        SpectrometerChannel[] channels = jaz.getChannels();
        assertEquals(2, channels.length);
        for (int i = 0; i < channels.length; i++) {
            // each channel reads its own module's slots: serial and wavelength intercept
            assertEquals("JAZ7-" + i, ((SpectrometerChannelJaz) channels[i]).getSerialNumber());
            // Channel 0 starts at 340.0 and channel 1 at 540.0.
            assertEquals(340.0 + 200.0 * i, channels[i].getWavelength(0));
            double[] pixels = channels[i].getSpectrum(new Spectrum(2048, 24)).getSpectrum();
            assertEquals(20.0 * 2, pixels[1000]);
            assertEquals(30.0 * 2, pixels[1001]);
        }

        // Disables channel 1 and leaves channel 0 as it was.
        jaz.setChannelStatus(1, false);
        assertTrue(jaz.isChannelPresent(0));
        assertFalse(jaz.isChannelPresent(1));
        assertEquals(1, jaz.getNumberOfEnabledChannels());

        Indy indy = (Indy) jaz.getFeatureController(Indy.class);
        // One Indy module is present on this Jaz.
        assertEquals(1, indy.getNumberOfIndyModules());
        indy.setVoltageOutputVolts(0, 1, 2.5f); // the stand-in wires output 1 to input 1
        IndyVoltageSample[] samples = indy.sampleVoltageInputs(0);
        assertEquals(indy.getNumberOfVoltageInputs(0), samples.length);
        // 2.5 V is a quarter of the 10 V full scale, and 65536 / 4 = 16384.
        assertEquals(16384, samples[1].getCounts()); // 2.5 V of 10 V full scale
        // Input 0 is not driven by any output, so it reads 0.
        assertEquals(0, samples[0].getCounts());
        jaz.closeSpectrometer();
    }

    @Test
    void nonlinearityCoefficientsAreWrittenToEachChannelsOwnSlots() throws Exception {
        System.setProperty("uniusb.devices", "8192:JAZ8");
        System.setProperty("uniusb.jaz.channels", "2");
        JazUSB jaz = (JazUSB) SpectrometerFactory.getSpectrometer(0x2000, 0);
        Coefficients[] written = { new Coefficients(), new Coefficients() };
        for (int i = 0; i < written.length; i++) {
            // Channel 0 gets 0.001 and channel 1 gets 0.002, both with order 1.
            written[i].setNlCoef1(0.001 * (i + 1));
            written[i].setNlOrder(1);
        }
        jaz.writeNonlinearityCoefficientsToSpectrometer(written);
        // Closing and opening again makes the new instance read the coefficients from the slots.
        jaz.closeSpectrometer();

        jaz = (JazUSB) SpectrometerFactory.getSpectrometer(0x2000, 0);
        for (int i = 0; i < written.length; i++) {
            // Each channel reads back its own term, so neither write overwrote the other channel's
            // slot.
            assertEquals(0.001 * (i + 1), jaz.getChannels()[i].getCoefficients().getNlCoef1());
        }
        jaz.closeSpectrometer();
    }

    @Test
    void strayLightIsWrittenToAndReadFromEachChannelsOwnSlot() throws Exception {
        System.setProperty("uniusb.devices", "8192:JAZ10");
        System.setProperty("uniusb.jaz.channels", "2");
        JazUSB jaz = (JazUSB) SpectrometerFactory.getSpectrometer(0x2000, 0);
        Coefficients[] written = { new Coefficients(), new Coefficients() };
        // Different values per channel, so a shared slot would show up in the read.
        written[0].setStrayLight(1.5);
        written[1].setStrayLight(2.5);
        jaz.writeStrayLightCoefficientToSpectrometer(written);
        // Both channels are set to 0.0 before the read, yet 1.5 and 2.5 must come back, so the
        // read takes its values from the slots the write filled.
        jaz.setStrayLight(0.0, 0);
        jaz.setStrayLight(0.0, 1);
        Coefficients[] read = jaz.readStrayLightCorrectionCoefficientFromSpectrometer();
        assertEquals(1.5, read[0].getStrayLight());
        assertEquals(2.5, read[1].getStrayLight());
        jaz.closeSpectrometer();
    }

    @Test
    void guiFeaturesListEachChannelsAutonulling() throws Exception {
        SimulatedBus.spectrum(dir, "10\n");
        System.setProperty("uniusb.devices", "8192:JAZ9");
        System.setProperty("uniusb.jaz.channels", "2");
        JazUSB jaz = (JazUSB) SpectrometerFactory.getSpectrometer(0x2000, 0);
        // Lists the device's GUI features and counts the autonull providers among them.
        GUIProvider[] features = jaz.getGUIFeatures();
        int autonulling = 0;
        for (int i = 0; i < features.length; i++) {
            if (features[i] instanceof AutoNullGUIProvider) {
                autonulling++;
            }
        }
        // One autonull provider per channel of the two-channel Jaz.
        assertEquals(2, autonulling);
        jaz.closeSpectrometer();
    }
}
