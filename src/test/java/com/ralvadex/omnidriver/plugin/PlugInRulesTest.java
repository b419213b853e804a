/*
 * Checks three rules of the plug-ins. The ISS plug-ins are handed out only to a USB2000 with
 * firmware 2.41.0 or newer, while the LS-450 is handed out regardless. The UV-VIS and VIS-NIR
 * light sources are reached through the Wrapper and its extensions. LS-450 coefficients last only
 * once saveInfo has been called, and a slot value longer than a slot holds is cut short.
 * Spectrometers are closed in finally, and the bus is cleared after each test.
 */
package com.ralvadex.omnidriver.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.api.wrapper.Wrapper;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the plug-ins rest on: firmware checks, the light sources through the API wrapper, and the LS-450's info slots and EEPROM. */
class PlugInRulesTest {

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    /**
     * Casts the device's PlugInProviderImpl feature and returns the plug-ins it hands out.
     */
    static SpectrometerPlugIn[] plugIns(USBSpectrometer spectrometer) throws Exception {
        return ((PlugInProviderImpl) spectrometer.getFeatureController(PlugInProviderImpl.class)).getPlugIns();
    }

    @Test
    void issPlugInsRefuseAUSB2000Below2_41_0AndTheLS450DoesNot() throws Exception {
        System.setProperty("uniusb.devices", "4098:NEW,4098:OLD");
        System.setProperty("uniusb.plugins", "NEW:ISS,NEW:ISS-UV,OLD:ISS,OLD:LS450,OLD:ISS-UV");
        // the simulated USB2000 reports firmware 2.41.0, the lowest the ISS plug-ins accept
        USBSpectrometer current = SpectrometerFactory.getSpectrometer(4098, 0);
        // The override puts this device's firmware just below the limit, so only its firmware
        // differs from the accepted device.
        USB2000 old = new USB2000(1) {
            @Override
            public int getFirmwareVersionNumber() {
                return 24099; // 2.40.99
            }
        };
        try {
            SpectrometerPlugIn[] accepted = plugIns(current);
            // NEW gets both ISS plug-ins, in the order they are listed.
            assertEquals(2, accepted.length);
            assertTrue(accepted[0] instanceof USB_ISS);
            assertTrue(accepted[1] instanceof USB_ISS_UV);

            SpectrometerPlugIn[] onOld = plugIns(old);
            // OLD loses both ISS plug-ins and keeps only the LS-450.
            assertEquals(1, onOld.length);
            assertTrue(onOld[0] instanceof USB_LS450);
        } finally {
            current.closeSpectrometer();
            old.closeSpectrometer();
        }
    }

    @Test
    void lightSourcePlugInsAnswerThroughTheApiWrapper() throws Exception {
        System.setProperty("uniusb.devices", "4126:FLAME");
        System.setProperty("uniusb.plugins", "FLAME:ISS-UV,FLAME:DA-VN");
        Wrapper wrapper = new Wrapper();
        assertEquals(1, wrapper.openAllSpectrometers());
        try {
            // The UV-VIS source comes straight from the Wrapper, while the VIS-NIR source comes
            // from its extensions.
            UV_VIS_LightSource uvVis = wrapper.getFeatureController_UV_VIS_LightSource(0);
            uvVis.setLampOn(true);
            assertTrue(uvVis.isLampOn());
            VIS_NIR_LightSource visNir = wrapper.getWrapperExtensions().getFeatureController_VIS_NIR_LightSource(0);
            // The VIS-NIR controller is the Flame_DA_VN plug-in itself.
            assertTrue(visNir instanceof Flame_DA_VN);
            visNir.setNIRLampOn(true);
            assertTrue(visNir.isNIRLampOn());
        } finally {
            wrapper.closeAllSpectrometers();
        }
    }

    @Test
    void ls450CoefficientsPersistOnlyOnceSaved() throws Exception {
        System.setProperty("uniusb.devices", "4098:LSDEV");
        System.setProperty("uniusb.plugins", "LSDEV:LS450");
        USBSpectrometer usb2000 = SpectrometerFactory.getSpectrometer(4098, 0);
        try {
            USB_LS450 ls450 = (USB_LS450) plugIns(usb2000)[0];
            LS450Coefficients coefficients = new LS450Coefficients();
            coefficients.setSlot(0, 10.0);
            coefficients.setSlot(1, 0.01);
            // setAllLS450Info only changes the values in memory; the EEPROM is written by
            // saveInfo.
            ls450.setAllLS450Info(coefficients);
            assertEquals(25.0, ls450.getExternalTemperatureCelsius(), 1e-9); // 10 + 0.01 * 1500

            ls450.loadLS450CoefficientsFromEEPROM(); // not saved: the EEPROM's -50 + 0.05 * counts
            assertEquals(-50.0, ls450.getLS450Coefficients().getSlot(0));

            ls450.setAllLS450Info(coefficients);
            // Saving writes the values to the EEPROM, so the reload below now returns 10.0.
            ls450.saveInfo();
            ls450.loadLS450CoefficientsFromEEPROM();
            assertEquals(10.0, ls450.getLS450Coefficients().getSlot(0));
            // The slot reads back as the text "0.01".
            assertEquals("0.01", ls450.getLS450Info(1));

            coefficients.setSlot(2, -1.2345678901234E-7); // longer than a slot holds
            ls450.setAllLS450Info(coefficients);
            // Only -1.23456789E-7 is kept, nine significant digits.
            assertEquals(-1.23456789E-7, ls450.getAllLS450Info().getSlot(2), 1e-16);
        } finally {
            usb2000.closeSpectrometer();
        }
    }
}
