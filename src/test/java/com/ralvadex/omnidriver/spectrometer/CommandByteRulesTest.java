/*
 * Checks command-byte rules beyond opening a device. These cover 16-bit count decoding and
 * saturation, clamping and rounding of integration time into device units, and wavelength
 * coefficients that round-trip through info slots and fall back when a slot is bad. They also
 * cover the Maya firmware choosing trigger modes, a minimum time and a delay feature, and the gate
 * frequency floor. Each test gets its device from open, which sets uniusb.devices and asks
 * SpectrometerFactory for index 0 of one product ID. clearBus empties SimulatedBus after each
 * test.
 */
package com.ralvadex.omnidriver.spectrometer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_MayaPro;
import com.ralvadex.omnidriver.features.flgated.FlGatedImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaPro;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaProTriggerMode;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the command-byte models and their features, on the USB stand-in. */
class CommandByteRulesTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    /**
     * Every list passed here is a bare product ID with no serial, followed by the same ID as an
     * int.
     */
    private USBSpectrometer open(String devices, int productID) throws Exception {
        System.setProperty("uniusb.devices", devices);
        return SpectrometerFactory.getSpectrometer(productID, 0);
    }

    @Test
    void spectraDecodeBothBytesOfEachCountAndFlagSaturation() throws Exception {
        // 4660 is 0x1234, so both its bytes are nonzero and a lost or swapped byte would change
        // the value; 1 sets only the low byte.
        SimulatedBus.spectrum(dir, "4660\n1\n");
        USBSpectrometer usb4000 = open("4130", 4130);
        // At 100 ms the file's counts come through unscaled.
        usb4000.setIntegrationTime(100000);
        Spectrum spectrum = usb4000.getSpectrum(new Spectrum(3648, 0));
        assertEquals(4660.0, spectrum.getSpectrum()[0]);
        assertEquals(1.0, spectrum.getSpectrum()[1]);
        assertFalse(spectrum.isSaturated());

        // The same Spectrum is refilled rather than a new one being made.
        usb4000.setIntegrationTime(2000000); // 93200 counts, capped at 65535
        usb4000.getSpectrum(spectrum);
        // The count stops at 65535, the largest 16-bit value, and the saturated flag is set.
        assertEquals(65535.0, spectrum.getSpectrum()[0]);
        assertTrue(spectrum.isSaturated());
    }

    @Test
    void integrationTimeIsClampedRoundedDownAndSentInDeviceUnits() throws Exception {
        USBSpectrometer usb2000 = open("4098", 4098); // 3000 us to 65535000 us in steps of 1 ms
        // 1 us is below the 3000 us minimum, so it is raised to 3000.
        usb2000.setIntegrationTime(1);
        assertEquals(3000, usb2000.getActualIntegrationTime());
        // 123456 us is rounded down to 123000, a whole number of milliseconds.
        usb2000.setIntegrationTime(123456);
        assertEquals(123000, usb2000.getActualIntegrationTime());
        assertEquals(123, usb2000.getStatus().integrationTime); // counts of milliseconds
        // Integer.MAX_VALUE is above the maximum, so it is clamped to 65535000 us, 65535 ms.
        usb2000.setIntegrationTime(Integer.MAX_VALUE);
        assertEquals(65535000, usb2000.getActualIntegrationTime());
    }

    @Test
    void coefficientsWrittenThroughTheFeatureAreParsedWhenReopenedAndBadSlotsFallBack() throws Exception {
        USBSpectrometer torus = open("4160", 4160);
        WavelengthCalibrationProvider calibration =
            (WavelengthCalibrationProvider) torus.getFeatureController(WavelengthCalibrationImpl.class);
        // Four wavelength coefficients: the intercept, then the first, second and third order
        // terms.
        Coefficients written = new Coefficients();
        written.setWlCoefficients(new double[] { 200.5, 0.25, -1.0E-6, 2.5E-10 });
        // One Coefficients object per channel; the Torus here has a single channel.
        calibration.writeWavelengthCoefficientsToSpectrometer(new Coefficients[] { written });
        // Info slots are written directly, next to the ones the calibration feature filled.
        torus.setInfo(14, "2");
        torus.setInfo(7, "not a number"); // nonlinearity term 1: the polynomial is dropped
        // Closing and opening again makes the new instance parse its coefficients from the slots.
        torus.closeSpectrometer();

        Spectrometer reopened = SpectrometerFactory.getSpectrometer(4160, 0);
        Coefficients read = reopened.getChannels()[0].getCoefficients();
        assertArrayEquals(new double[] { 200.5, 0.25, -1.0E-6, 2.5E-10 }, read.getWlCoefficients());
        // Traced at pixel 10: 200.5 + 2.5 - 0.0001 + 0.00000025 = 202.99990025.
        assertEquals(200.5 + 0.25 * 10 - 1.0E-6 * 100 + 2.5E-10 * 1000, reopened.getChannels()[0].getWavelength(10), 1e-12);
        // With the unparsable nonlinearity term, the order read back is 0, so no nonlinearity
        // polynomial is used.
        assertEquals(0, read.getNlOrder());

        // Blanking slot 2 makes the reread wavelength set fall back to 0 + 1·p as a whole, not
        // just one term.
        reopened.setInfo(2, "");
        reopened.getChannels()[0].getCoefficientsFromSpectrometer();
        // The read object, taken before the reload, shows the fallback, so the channel's
        // coefficients are updated in place.
        assertArrayEquals(new double[] { 0.0, 1.0, 0.0, 0.0 }, read.getWlCoefficients());
    }

    @Test
    void mayaFirmwareVersionChoosesTriggerModesDelayAndMinimum() throws Exception {
        Object[][] cases = { // product ID, trigger modes, minimum integration time, delay feature
            { 4172, new int[] { 0, 1, 2, 3 }, 7200, ExternalTriggerDelayImpl_MayaPro.class },
            { 4166, new int[] { 0, 1, 3 }, 6000, ExternalTriggerDelayImpl.class },
            { 4138, new int[] { 0, 1 }, 8000, ExternalTriggerDelayImpl.class } };
        for (Object[] c : cases) {
            // The product ID serves both as the device list entry and as the factory key.
            MayaPro maya = (MayaPro) open(c[0].toString(), (Integer) c[0]);
            HardwareTrigger trigger = (HardwareTrigger) maya.getFeatureController(HardwareTriggerImpl.class);
            ExternalTriggerMode[] modes = trigger.getExternalTriggerModes();
            int[] numbers = new int[modes.length];
            for (int i = 0; i < modes.length; i++) {
                numbers[i] = modes[i].getExternalTriggerMode();
                // Only the 4172 firmware returns MayaProTriggerMode objects; the other two give
                // plain modes.
                assertEquals(c[0].equals(4172), modes[i] instanceof MayaProTriggerMode);
            }
            assertArrayEquals((int[]) c[1], numbers);
            // Each firmware has its own minimum: 7200, 6000 or 8000.
            assertEquals(c[2], maya.getIntegrationTimeMinimum());
            // Compares the exact class, so any subclass would fail the 4166 and 4138 rows.
            assertEquals(c[3], maya.getFeatureController(ExternalTriggerDelayImpl.class).getClass());
            maya.closeSpectrometer();
        }
    }

    @Test
    void gateFrequencyBelowTheMinimumBecomesFive() throws Exception {
        USB2000 usb2000 = (USB2000) open("4098", 4098);
        ((FlGatedImpl) usb2000.getFeatureController(FlGatedImpl.class)).setGateFrequency(2);
        // The spectrometer's own getter, not the feature, reports the raised frequency of 5.
        assertEquals(5, usb2000.getGateFrequency());
    }
}
