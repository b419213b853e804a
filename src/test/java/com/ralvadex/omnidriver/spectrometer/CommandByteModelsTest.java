/*
 * Opens fourteen command-byte models at once through SpectrometerFactory and checks each model's
 * serial, firmware string, pixel count, first wavelength and time-scaled counts. It then checks
 * how the NIR512 and USB4000 constructors choose a device: the no-argument form takes the next
 * unclaimed one, and the indexed form opens a given index. Devices are listed in the
 * uniusb.devices property as productID:serial entries, and clearBus empties SimulatedBus after
 * every test.
 */
package com.ralvadex.omnidriver.spectrometer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.nir.nir512.NIR512;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-byte models open through the factory, identify themselves and acquire. */
class CommandByteModelsTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void everyModelOpensIdentifiesItselfAndAcquires() throws Exception {
        // The name column also builds each serial, S followed by the name, and is how an opened
        // device is matched back to its row, so each name must be unique.
        String[][] models = { // product ID, name, pixels, firmware
            { "4098", "USB2000", "2048", "USB2000 2.41.0" }, { "4130", "USB4000", "3648", "USB4000 3.00.1" },
            { "4116", "USB650", "2048", "USB650 2.00.0" }, { "4132", "USB325", "512", "USB325 2.00.0" },
            { "4160", "Torus", "2048", "Torus 2.41.1" }, { "4172", "FlameU", "2560", "FlameU 3.01.0" },
            { "4166", "MayaLSL", "2048", "MayaLSL 2.05.0" }, { "4138", "MayaPro2000", "2304", "MayaPro2000 1.00.0" },
            { "4108", "NIR512", "512", "NIR512 1.02.0" }, { "4134", "NIRQuest512", "512", "NIRQuest512 2.10.0" },
            { "4147", "S8378", "1024", "S8378 0.90.0" }, { "4171", "FlameNIR", "128", "Flame-NIR 1.00.2" },
            { "4112", "NIR256", "256", "NIR256 1.02.0" }, { "4136", "NIRQuest256", "256", "NIRQuest256 2.10.0" } };
        // Builds "4098:SUSB2000,4130:SUSB4000,..." with a comma before every entry but the first.
        StringBuilder devices = new StringBuilder();
        for (String[] model : models) {
            devices.append(devices.length() == 0 ? "" : ",").append(model[0]).append(":S").append(model[1]);
        }
        System.setProperty("uniusb.devices", devices.toString());
        // Pixel p reads line p % 3 of these three values.
        SimulatedBus.spectrum(dir, "100\n200\n300\n");

        Spectrometer[] opened = SpectrometerFactory.getAllSpectrometers();

        // One spectrometer per row, so a missing or repeated product ID fails here.
        assertEquals(models.length, opened.length);
        for (Spectrometer spectrometer : opened) {
            // The factory's order is not relied on; the row is found by name, and if no row
            // matches, model stays null and the next line fails the test.
            String[] model = null;
            for (String[] m : models) {
                model = m[1].equals(spectrometer.getName()) ? m : model;
            }
            String name = model[1];
            assertEquals("S" + name, spectrometer.getSerialNumber(), name);
            assertEquals(model[3], spectrometer.getFirmwareVersion(), name);
            int pixels = Integer.parseInt(model[2]);
            assertEquals(pixels, spectrometer.getNumberOfPixels(), name);
            // Every model must report 340.0 nm at pixel 0, within 1e-9.
            assertEquals(340.0, spectrometer.getChannels()[0].getWavelength(0), 1e-9, name);
            spectrometer.setIntegrationTime(200000);
            // A new Spectrum sized to the model's pixel count is passed in to be filled.
            Spectrum spectrum = spectrometer.getSpectrum(new Spectrum(pixels, 0));
            // pixel 4 is line 4 % 3 = 1: 200 counts per 100 ms, at 200 ms
            assertEquals(400.0, spectrum.getSpectrum()[4], name);
            // Each spectrometer is closed inside the loop, once its checks are done.
            spectrometer.closeSpectrometer();
        }
    }

    @Test
    void eachNoArgumentInstanceOpensTheNextUnclaimedDeviceOfItsModel() throws Exception {
        System.setProperty("uniusb.devices", "4108:N1,4108:N2");
        // Each no-argument NIR512 takes the next 4108 device not yet claimed: the first gets N1
        // and the second N2.
        NIR512 first = new NIR512();
        NIR512 second = new NIR512();
        assertEquals("N1", first.getSerialNumber());
        assertEquals("N2", second.getSerialNumber());
        // Closing both releases N1 and N2 before the indexed open below.
        first.closeSpectrometer();
        second.closeSpectrometer();
        NIR512 byIndex = new NIR512(0);
        NIR512 next = new NIR512(); // index 0 is open but unclaimed, so index 1 is taken
        assertEquals("N2", next.getSerialNumber());
        // The indexed and no-argument instances are closed separately, each holding its own
        // device.
        byIndex.closeSpectrometer();
        next.closeSpectrometer();
    }

    @Test
    void noArgumentInstanceWithNoDeviceToOpenFails() throws Exception {
        // Only a NIR512 is listed; no device has the USB4000 product ID 4130.
        System.setProperty("uniusb.devices", "4108:N1");
        try {
            // The constructor must throw IOException; reaching fail means it returned an instance.
            new USB4000();
            fail("a USB4000 was made with no USB4000 attached");
        } catch (IOException expected) {
        }
    }
}
