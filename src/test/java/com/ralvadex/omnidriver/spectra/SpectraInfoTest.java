/*
 * Opens simulated spectrometers through SpectrometerFactory, or an MMSRaman directly, and reads
 * the SpectrometerChannelInfo of channel 0. The info carries the spectrometer's serial, firmware,
 * class and minimum integration time together with the channel's number, pixel count, coefficients
 * and wavelengths. The info follows coefficients written through the wavelength calibration
 * feature, and a laser wavelength once setLaserInfo has been called. Spectrometers are closed in
 * finally, and the bus is cleared after each test.
 */
package com.ralvadex.omnidriver.spectra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The spectra information that an opened spectrometer gives each of its channels. */
class SpectraInfoTest {

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void openedChannelCarriesTheSpectrometersInfoAndItsOwn() throws Exception {
        System.setProperty("uniusb.devices", "4126:INFO1");
        // Product id 4126 and index 0 select the USB2000+ with serial INFO1.
        USBSpectrometer spectrometer = SpectrometerFactory.getSpectrometer(4126, 0);
        try {
            SpectrometerChannel channel = spectrometer.getChannels()[0];
            SpectrometerChannelInfo info = channel.getSpectrometerChannelInfo();
            assertEquals("INFO1", info.getSpectrometerSerialNumber());
            assertEquals("USB2000+ 2.41.1", info.getSpectrometerFirmwareVersion());
            assertEquals(USB2000Plus.class, info.getSpectrometerClass());
            assertEquals(1000, info.getSpectrometerMinimumIntegrationTime());
            assertEquals(0, info.getChannelNumber());
            assertEquals(2048, info.getNumberOfPixels());
            assertEquals(340.0, info.getChannelCoefficients().getWlIntercept());
            // The info's wavelengths match those the channel computes itself.
            assertArrayEquals(channel.getAllWavelengths(), info.getChannelWavelengths());
        } finally {
            spectrometer.closeSpectrometer();
        }
    }

    @Test
    void channelInfoFollowsNewCoefficientsAndTheLasersWavelength() throws Exception {
        System.setProperty("uniusb.devices", "4126:INFO1,0:RAMAN1");
        USBSpectrometer spectrometer = SpectrometerFactory.getSpectrometer(4126, 0);
        // The Raman is built directly as index 0, matching product id 0 in the device list.
        MMSRaman raman = new MMSRaman(0);
        try {
            Coefficients coefficients = new Coefficients();
            coefficients.setWlCoefficients(new double[] { 500.0, 0.5, 0.0, 0.0 });
            ((WavelengthCalibrationProvider) spectrometer.getFeatureController(WavelengthCalibrationImpl.class))
                    .writeWavelengthCoefficientsToSpectrometer(new Coefficients[] { coefficients });
            // 500 + 0.5 × 2 = 501 at pixel 2, so the info reflects the newly written coefficients.
            assertEquals(501.0, spectrometer.getChannels()[0].getSpectrometerChannelInfo().getChannelWavelengths()[2]);

            raman.getLaser(0).setLaserWavelength(532f, 0);
            // setLaserInfo(0) is called after the laser is set, and the channel info then reports
            // 532.
            raman.setLaserInfo(0);
            assertEquals(532.0, raman.getChannels()[0].getSpectrometerChannelInfo().getLaserWavelength());
        } finally {
            spectrometer.closeSpectrometer();
            // The Raman is closed with close, not closeSpectrometer.
            raman.close();
        }
    }
}
