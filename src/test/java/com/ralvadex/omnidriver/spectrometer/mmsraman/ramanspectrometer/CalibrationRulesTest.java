/*
 * Exercises an MMSRaman opened on the simulated bus. A calibration written with
 * writeCalibrationToSpectrometer must read back field by field, and the integration time read at
 * opening is held in microseconds. A CCD setpoint must survive closing and reopening, and the
 * channel's wavelengths come from a cubic fitted to the calibration's pixel and wavelength points.
 * Each test gets a fresh device from open, and close must release it and clear the simulated bus
 * so that no state carries into the next test.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvadex.omnidriver.SimulatedBus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The calibration stored in an MMS Raman and the wavelengths fitted to it. */
class CalibrationRulesTest {

    MMSRaman raman;

    @BeforeEach
    void open() throws Exception {
        // The property must be set before the constructor runs, because opening device index 0
        // looks for a simulated product 0 on the bus.
        System.setProperty("uniusb.devices", "0");
        raman = new MMSRaman(0);
    }

    @AfterEach
    void close() throws Exception {
        raman.close();
        SimulatedBus.clear();
    }

    /**
     * The values are chosen so that a narrowed or unsigned field would not read back equal. 70000
     * needs more than 16 bits, 258 and 513 need more than 8, and -300 is negative.
     */
    static MMSRamanCalibration calibration(float[] pixels, float[] wavelengths, String serial) {
        MMSRamanCalibration c = new MMSRamanCalibration();
        c.setMaskIndices(new int[] { 1, 70000 });
        c.setMaskRatio(3);
        c.setMaskFlipped(2);
        c.setSpectraFlipped(true);
        c.setMaskXAlignmentAdjustments(new int[] { 258 });
        c.setMaskYAlignmentAdjustments(new int[] { 7, 513 });
        c.setSourcePeaks(5);
        c.setShifts(new int[] { -300, 4 });
        c.setPolynomialOrder(3);
        c.setObservedPixels(pixels);
        c.setActualWavelengths(wavelengths);
        c.setNumberOfDeadPixelColumnsLeft(2);
        c.setNumberOfDeadPixelColumnsRight(6);
        c.setName("Lab");
        c.setMask("M2");
        c.setSpectralSource("Hg");
        c.setSerialNumber(serial);
        return c;
    }

    @Test
    void aWrittenCalibrationReadsBackFieldForField() throws Exception {
        // 255 characters: with their terminating zero the length needs its high byte
        String serial = "S".repeat(255);
        raman.writeCalibrationToSpectrometer(
                calibration(new float[] { 1.5f, 2 }, new float[] { 800.25f, 801 }, serial));
        raman.readCalibrationFromSpectrometer();

        MMSRamanCalibration read = raman.getCalibration();
        assertArrayEquals(new int[] { 1, 70000 }, read.getMaskIndices());
        assertEquals(3, read.getMaskRatio());
        assertEquals(2, read.getMaskFlipped());
        assertEquals(true, read.isSpectraFlipped());
        assertArrayEquals(new int[] { 258 }, read.getMaskXAlignmentAdjustments());
        assertArrayEquals(new int[] { 7, 513 }, read.getMaskYAlignmentAdjustments());
        assertEquals(5, read.getSourcePeaks());
        assertArrayEquals(new int[] { -300, 4 }, read.getShifts());
        assertArrayEquals(new float[] { 1.5f, 2 }, read.getObservedPixels());
        assertArrayEquals(new float[] { 800.25f, 801 }, read.getActualWavelengths());
        assertEquals(6, read.getNumberOfDeadPixelColumnsRight());
        assertEquals("Lab", read.getName());
        assertEquals("Hg", read.getSpectralSource());
        assertEquals(serial, read.getSerialNumber());
    }

    /**
     * 0.1 s at opening is 100000 µs, so a value kept in milliseconds would read 100 here.
     */
    @Test
    void theIntegrationTimeReadAtOpeningIsKeptInMicroseconds() throws Exception {
        // the device starts at 0.1 s
        assertEquals(100000, raman.get2DintegrationTime());
    }

    @Test
    void openingARegulatingDeviceKeepsItsSetpoint() throws Exception {
        // Regulation is turned on with a setpoint of 5. The reopened MMSRaman must then take the
        // setpoint from the device rather than from a default.
        raman.setCCDTemperatureInfo(true, 5);
        raman.close();
        raman = new MMSRaman(0);
        assertEquals(5.0f, raman.getCCDSetpoint());
    }

    @Test
    void wavelengthsAreTheCubicFittedToTheCalibrationAndAFailedFitKeepsThem() throws Exception {
        // points of 500 + 0.1 p + 1e-5 p^2 - 3e-9 p^3 at pixels 0 to 1000
        double[] cubic = { 500, 0.1, 1e-5, -3e-9 };
        // Seven points at distinct pixels, more than the four a cubic needs, so the fit is fully
        // determined.
        float[] pixels = { 0, 100, 300, 500, 700, 900, 1000 };
        float[] wavelengths = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            double p = pixels[i];
            // Horner form of the cubic. At p = 1000 it gives 500 + 100 + 10 - 3 = 607.
            wavelengths[i] = (float) (cubic[0] + p * (cubic[1] + p * (cubic[2] + p * cubic[3])));
        }
        raman.writeCalibrationToSpectrometer(calibration(pixels, wavelengths, "A"));
        raman.readCalibrationFromSpectrometer();
        MMSRamanChannel channel = (MMSRamanChannel) raman.getChannels()[0];
        // The fit uses the calibration loaded by readCalibrationFromSpectrometer, so that call has
        // to come first.
        channel.getCoefficientsFromSpectrometer();
        assertEquals(500.0, channel.getWavelength(0), 1e-3);
        assertEquals(500 + 100 + 10 - 3, channel.getWavelength(1000), 1e-3);

        // three distinct pixels cannot fix a cubic: the coefficients stay as they were
        raman.writeCalibrationToSpectrometer(calibration(new float[] { 10, 20, 20, 30 },
                new float[] { 600, 610, 611, 620 }, "A"));
        // Same order again: the bad points must be read back before the refit is attempted.
        raman.readCalibrationFromSpectrometer();
        channel.getCoefficientsFromSpectrometer();
        assertEquals(500 + 100 + 10 - 3, channel.getWavelength(1000), 1e-3);
    }
}
