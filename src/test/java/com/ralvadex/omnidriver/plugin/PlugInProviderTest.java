/*
 * Sets up two simulated devices with plug-ins listed by serial in the "uniusb.plugins" property
 * and opens them through SpectrometerFactory by product id and index. It then asks each device's
 * PlugInProviderImpl for its plug-ins and checks the LS-450 temperature and the ISS-UV lamp state.
 * Both spectrometers are closed in finally, and the bus is cleared after each test.
 */
package com.ralvadex.omnidriver.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The plug-ins of a USB4000 and a USB2000, handed out by their plug-in provider. */
class PlugInProviderTest {

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void providerHandsOutTheListedPlugInsWhichAnswerFromTheDevice() throws Exception {
        System.setProperty("uniusb.devices", "4130:LSDEV,4098:UVDEV");
        // Plug-ins are listed against serials, so each one goes only to the device with that
        // serial.
        System.setProperty("uniusb.plugins", "LSDEV:LS450,UVDEV:ISS-UV");
        USBSpectrometer usb4000 = SpectrometerFactory.getSpectrometer(4130, 0);
        USBSpectrometer usb2000 = SpectrometerFactory.getSpectrometer(4098, 0);
        try {
            SpectrometerPlugIn[] onUSB4000 = ((PlugInProviderImpl) usb4000
                    .getFeatureController(PlugInProviderImpl.class)).getPlugIns();
            assertEquals(1, onUSB4000.length);
            // -50 + 0.05 × 1500 = 25.
            USB_LS450 ls450 = (USB_LS450) onUSB4000[0];
            // the LS-450's EEPROM coefficients: -50 + 0.05 * counts, its probe at 1500 counts
            assertEquals(25.0, ls450.getExternalTemperatureCelsius(), 1e-9);

            SpectrometerPlugIn[] onUSB2000 = ((PlugInProviderImpl) usb2000
                    .getFeatureController(PlugInProviderImpl.class)).getPlugIns();
            assertEquals(1, onUSB2000.length);
            USB_ISS_UV issUV = (USB_ISS_UV) onUSB2000[0];
            assertFalse(issUV.isLampOn());
            issUV.setLampOn(true);
            assertTrue(issUV.isLampOn());
            // Turning on the UV lamp leaves the visible lamp off.
            assertFalse(issUV.isVisLampOn());
        } finally {
            usb4000.closeSpectrometer();
            usb2000.closeSpectrometer();
        }
    }
}
