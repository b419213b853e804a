/*
 * Opens simulated devices through one Wrapper per test and checks the wrapper's rules. A refused
 * key turns every privileged call into a false, empty or null result with "key not inserted".
 * lastException reflects only the latest call, and saturation intensity is read from
 * model-specific sources. Trigger modes, I2C, GPIO bitmasks and a Blaze battery are also checked.
 * After each test, the spectrometers are closed and the simulated bus is cleared.
 */
package com.ralvadex.omnidriver.api.wrapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.features.battery.Battery;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricWrapper;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import java.nio.file.Path;
import java.util.BitSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the API wrapper: the licence key and privilege, lastException, indices. */
class WrapperRulesTest {

    @TempDir
    Path dir;

    /**
     * JUnit builds a new test instance for each method by default, so each test gets its own
     * Wrapper.
     */
    private final Wrapper wrapper = new Wrapper();

    @AfterEach
    void clearBus() {
        // Closes what the test opened before the bus state is cleared.
        wrapper.closeAllSpectrometers();
        SimulatedBus.clear();
    }

    /**
     * Opens a single USB2000+ with serial FIRST over a three-line spectrum.
     */
    private void openOne() throws Exception {
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        System.setProperty("uniusb.devices", "4126:FIRST");
        assertEquals(1, wrapper.openAllSpectrometers());
    }

    @Test
    void refusedKeyLeavesEveryPrivilegedCallInItsKeyBranch() throws Exception {
        openOne();
        WrapperExtensions extensions = wrapper.getWrapperExtensions();
        // The key below is refused, so keyIsInserted stays false, the privilege stays at
        // NO_PRIVILEGE and lastException says "invalid key".
        wrapper.insertKey("EEPROM_KEY_PLACEHOLDER");
        assertFalse(wrapper.keyIsInserted);
        assertEquals(Wrapper.NO_PRIVILEGE, wrapper.privilegeLevel);
        assertEquals("invalid key", wrapper.lastException.getMessage());

        Coefficients coefficients = new Coefficients();
        coefficients.setWlIntercept(171.731);
        assertFalse(wrapper.setCalibrationCoefficientsIntoEEProm(0, coefficients, true, false, false));
        assertEquals("key not inserted", wrapper.lastException.getMessage());
        // The refused write left the EEPROM alone: the intercept is still 340.0, not 171.731.
        assertEquals(340.0, wrapper.getCalibrationCoefficientsFromEEProm(0).getWlIntercept());
        assertFalse(wrapper.saveSTSConfiguration(0));
        assertEquals("key not inserted", wrapper.lastException.getMessage());

        // The refused read gives an empty array rather than null.
        assertArrayEquals(new short[0], extensions.getBadPixels(0));
        assertEquals("key not inserted", wrapper.lastException.getMessage());
        assertFalse(extensions.setBadPixels(0, new short[] { 1 }));
        // The remaining privileged calls refuse with false or null; their messages are not
        // checked.
        assertFalse(extensions.enableRawSpectrumMode());
        assertFalse(extensions.setSaturationIntensity(0, 1000));
        assertFalse(extensions.isFeatureSupportedAutonull(0));
        assertNull(extensions.getFeatureControllerAutonull(0));
        assertNull(extensions.getFeatureControllerAnalogDac(0));
    }

    @Test
    void strayLightIsReadFromItsSlotWithTheOtherCoefficients() throws Exception {
        openOne();
        // Info slot 5 holds the stray light as text; getCalibrationCoefficientsFromEEProm parses
        // it along with the rest.
        wrapper.spectrometerAssemblyCollection.get(0).getSpectrometer().setInfo(5, "0.0123");
        assertEquals(0.0123, wrapper.getCalibrationCoefficientsFromEEProm(0).getStrayLight());
    }

    @Test
    void lastExceptionDescribesOnlyTheLastCall() throws Exception {
        openOne();
        WrapperExtensions extensions = wrapper.getWrapperExtensions();
        // No spectrum has been read yet, so none is valid.
        assertFalse(extensions.isSpectrumValid(0));
        wrapper.getSpectrum(0);
        assertNull(wrapper.lastException);
        assertTrue(extensions.isSpectrumValid(0));

        // The device is closed underneath the wrapper, so the next read fails, sets lastException
        // and marks the spectrum invalid.
        wrapper.spectrometerAssemblyCollection.get(0).getSpectrometer().closeSpectrometer();
        wrapper.getSpectrum(0);
        assertNotNull(wrapper.lastException);
        assertFalse(extensions.isSpectrumValid(0));

        // A failed remote open with no exception clears the one left by the failed read, so
        // lastException describes only this call.
        assertEquals(-1, extensions.openRemoteSpectrometer("127.0.0.1", "USB2000+"));
        assertNull(wrapper.lastException);
    }

    @Test
    void saturationIntensityOfAMayaComesFromItsAutonullingSettings() throws Exception {
        System.setProperty("uniusb.devices", "4138:MAYA");
        assertEquals(1, wrapper.openAllSpectrometers());
        assertEquals(65535, wrapper.getWrapperExtensions().getSaturationIntensity(0));
        wrapper.getFeatureControllerSaturationThreshold(0).setSaturationThreshold(30000, "anything");
        // The threshold just set does not change the reported intensity, which stays at 65535.
        assertEquals(65535, wrapper.getWrapperExtensions().getSaturationIntensity(0));
    }

    @Test
    void triggerModeReadsBackThroughEachModelsTrigger() throws Exception {
        System.setProperty("uniusb.devices", "20480:VEN,16388:QE,16384:STS,8195:BLZ");
        assertEquals(4, wrapper.openAllSpectrometers());
        // A device with no trigger modes answers -1 and sets lastException.
        assertEquals(-1, wrapper.getExternalTriggerMode(0)); // the Ventana has no trigger modes
        assertNotNull(wrapper.getLastException());
        // Indices 1 to 3 must each round-trip mode 2; the device name labels any failure.
        for (int i = 1; i < 4; i++) {
            wrapper.setExternalTriggerMode(i, 2);
            assertNull(wrapper.lastException, wrapper.getName(i));
            assertEquals(2, wrapper.getExternalTriggerMode(i), wrapper.getName(i));
        }
    }

    @Test
    void i2cBusFromTheWrapperCarriesTheBytes() throws Exception {
        System.setProperty("uniusb.devices", "8195:BLZ");
        assertEquals(1, wrapper.openAllSpectrometers());
        WrapperExtensions extensions = wrapper.getWrapperExtensions();
        I2CBus bus = wrapper.getFeatureControllerI2CBus(0);
        // The write and the read use the same two byte arguments, and the write reports 1.
        assertEquals(1, extensions.setI2CBytes(bus, (byte) 0x48, (byte) 2, new byte[] { 7, 9 }));
        assertArrayEquals(new byte[] { 7, 9 }, extensions.getI2CBytes(bus, (byte) 0x48, (byte) 2));
    }

    @Test
    void gpioBitmaskWithBit15SetsOnlyTheBitsOfTheMask() throws Exception {
        System.setProperty("uniusb.devices", "8195:BLZ");
        assertEquals(1, wrapper.openAllSpectrometers());
        GPIO gpio = wrapper.getFeatureControllerGPIO(0);
        // As a short, 0x8001 is negative (-32767). Only bits 0 and 15 may be set, so the sign must
        // not spread into other bits.
        gpio.setValueBitmask((short) 0x8001);
        BitSet expected = new BitSet();
        expected.set(0);
        expected.set(15);
        assertEquals(expected, gpio.getValueBits());
    }

    @Test
    void saturationIntensityAndCoolerOfANIRQuestComeThroughItsThermoElectricFeature() throws Exception {
        System.setProperty("uniusb.devices", "4134:NQ");
        assertEquals(1, wrapper.openAllSpectrometers());
        assertEquals(65000, wrapper.getWrapperExtensions().getSaturationIntensity(0)); // info slot 18
        ThermoElectricWrapper cooler = wrapper.getFeatureControllerThermoElectric(0);
        // The cooler refuses the new intensity and the slot value of 65000 remains.
        assertFalse(cooler.setSaturationIntensity(30000, "anything"));
        assertEquals(65000, wrapper.getWrapperExtensions().getSaturationIntensity(0));
        cooler.setDetectorSetPointCelsius(-10.0);
        cooler.setTECEnable(true);
        assertEquals(-10.0, cooler.getDetectorTemperatureSetPointCelsius(), 1e-9);
        // In the simulation the detector reaches the set point as soon as the cooler is enabled.
        assertEquals(-10.0, cooler.getDetectorTemperatureCelsius(), 1e-9);
    }

    @Test
    void blazeHasOceanSPIAndTheBatteryItsSettingGivesIt() throws Exception {
        System.setProperty("uniusb.devices", "8195:BAT,8195:PLAIN");
        // Only the serial BAT gets a battery, at 80 percent; PLAIN gets none.
        System.setProperty("uniusb.batteries", "BAT:80");
        assertEquals(2, wrapper.openAllSpectrometers());
        WrapperExtensions extensions = wrapper.getWrapperExtensions();
        assertEquals("BAT", wrapper.getSerialNumber(0));
        assertTrue(extensions.isFeatureSupportedOceanSPI(0));
        Battery battery = extensions.getFeatureControllerBattery(0);
        assertEquals(80, battery.getChargeLevel());
        assertEquals(25.0, battery.getBatteryTemperature());
        // The second Blaze, with no battery setting, reports no battery feature.
        assertFalse(extensions.isFeatureSupportedBattery(1));
    }
}
