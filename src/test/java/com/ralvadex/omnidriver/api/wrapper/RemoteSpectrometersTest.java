/*
 * Writes a four-line spectrum file, points the "uniusb.spectrum" property at it and starts a
 * DeviceServer, then opens network spectrometers on the loopback address through two separate
 * Wrapper instances and connects an ArcoptixTransport to the server's hub port. The assertions
 * follow the file's lines through getSpectrum, and they check repeat and unknown opens, trigger
 * mode, strobe, GPIO, saturation and hub gain. The server is closed by try-with-resources and the
 * property is cleared in finally. Once both are gone, a last open attempt fails and leaves
 * lastException set.
 */
package com.ralvadex.omnidriver.api.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.netsim.DeviceServer;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The network spectrometers and the Arcoptix hub on the stand-in device server. */
class RemoteSpectrometersTest {

    @Test
    void remoteSpectrometersOpenOnTheDeviceServer(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("spectrum.txt");
        Files.write(file, List.of("100", "200", "300", "400"));
        // The property is set before the server is built and cleared in the finally block, so it
        // reaches no other test even when an assertion fails.
        System.setProperty("uniusb.spectrum", file.toString());
        try (DeviceServer server = new DeviceServer(DeviceServer.JAZ_PORT, DeviceServer.BINARY_PORT, 0)) {
            Wrapper jazWrapper = new Wrapper();
            WrapperExtensions jazExtensions = jazWrapper.getWrapperExtensions();
            int jaz = jazExtensions.openRemoteSpectrometer("127.0.0.1", "Jaz-(Network)");
            assertEquals("Jaz-(Network)", jazWrapper.getName(jaz));
            assertEquals("JAZNET1", jazWrapper.getSerialNumber(jaz));
            // Index 2 reads the file's third line, 300.
            assertEquals(300.0, jazWrapper.getSpectrum(jaz)[2]); // 100 ms
            // Opening the same host and name a second time gives back the index already held, not
            // a new one.
            assertEquals(jaz, jazExtensions.openRemoteSpectrometer("127.0.0.1", "Jaz-(Network)"));
            // A name the server does not serve gives -1 and, as the next line shows, no exception.
            assertEquals(-1, jazExtensions.openRemoteSpectrometer("127.0.0.1", "USB2000"));
            assertNull(jazWrapper.lastException);
            jazWrapper.setExternalTriggerMode(jaz, 1);
            assertEquals(1, jazWrapper.getExternalTriggerMode(jaz));
            assertTrue(jazWrapper.isFeatureSupportedSingleStrobe(jaz));
            assertTrue(jazWrapper.isFeatureSupportedContinuousStrobe(jaz));
            GPIO gpio = jazWrapper.getFeatureControllerGPIO(jaz);
            // The bit is made an output before its value is set; the value then reads back as the
            // int 1.
            gpio.setDirectionBit(2, true);
            gpio.setValueBit(2, true);
            assertEquals(1, gpio.getValueBit(2));

            // A second Wrapper, so the index of this device does not depend on the Jaz opened
            // above.
            Wrapper hdxWrapper = new Wrapper();
            int hdx = hdxWrapper.getWrapperExtensions().openRemoteSpectrometer("127.0.0.1", "OceanHDX");
            // Asked for "OceanHDX", the device reports itself as "BlazeNetwork".
            assertEquals("BlazeNetwork", hdxWrapper.getName(hdx));
            assertEquals("HDXNET1", hdxWrapper.getSerialNumber(hdx));
            assertEquals(400.0, hdxWrapper.getSpectrum(hdx)[3]);
            assertFalse(hdxWrapper.spectrometerAssemblyCollection.get(hdx).getSaturationState(0));
            // From 100000 to 20000000 the time grows 200-fold, so the 400 at index 3 would become
            // 80000 and reads back as the 65535 ceiling.
            hdxWrapper.setIntegrationTime(hdx, 20000000); // 400 counts per 100 ms pass 65535
            assertEquals(65535.0, hdxWrapper.getSpectrum(hdx)[3]);
            assertTrue(hdxWrapper.spectrometerAssemblyCollection.get(hdx).getSaturationState(0));

            ArcoptixTransport hub = new ArcoptixTransport();
            // The hub's port comes from the server rather than from a fixed constant.
            assertTrue(hub.connectToHub("127.0.0.1", server.getHubPort()));
            assertEquals(2, hub.getNumberOfDiscoveredSpectrometers());
            assertTrue(hub.claimSpectrometer(hub.getSerialNumber(0)));
            assertTrue(hub.setGain(3));
            assertEquals(3, hub.getGain());
            // 400 × 4 = 1600.
            assertEquals(1600.0, hub.getSpectrum()[3]); // gain 3 gives four times the counts
            hub.disconnect();
            // Both wrappers close their devices inside the try, while the server is still up.
            jazWrapper.closeAllSpectrometers();
            hdxWrapper.closeAllSpectrometers();
        } finally {
            System.clearProperty("uniusb.spectrum");
        }
        Wrapper wrapper = new Wrapper();
        // Unlike the USB2000 attempt, this failed open leaves an exception behind.
        assertEquals(-1, wrapper.getWrapperExtensions().openRemoteSpectrometer("127.0.0.1", "OceanFX"));
        assertNotNull(wrapper.lastException);
    }
}
