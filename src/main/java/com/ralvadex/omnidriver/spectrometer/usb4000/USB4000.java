/*
 * Drives a 3648-pixel spectrometer over USB with 16-bit counts. Either constructor sets the
 * endpoints. openSpectrometer then sets the limits and buffer size, opens the device by product
 * ID, builds one channel, registers the features, finishes construction and builds a Configuration
 * last. Each feature is registered under its general implementation class, while the value may be
 * an FPGA variant.
 */
package com.ralvadex.omnidriver.spectrometer.usb4000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * The USB4000: a 3648-pixel detector read as 16-bit counts behind an FPGA, integration time in
 * microseconds.
 */
public class USB4000 extends USBSpectrometer {

    public static final int PRODUCT_ID = 0x1022;

    /**
     * Static, so all USB4000 instances share this 64-slot array, handed to the superclass by
     * getScoreboard.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /** Opens the next spectrometer of this model that no instance has claimed. */
    public USB4000() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
            // An IOException is rethrown unchanged; any other exception becomes the cause of a new
            // IOException.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

    /** Opens the spectrometer of this model at the index. */
    public USB4000(int index) throws IOException {
        super(false);
        setEndpoints();
        // Here exceptions from setEndpoints or opening are not caught and reach the caller
        // directly.
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {
        // With base and increment 1, the range is 10 to 65535000 in single steps, far finer than
        // the 1000-step of the USB325.
        integrationTimeMinimum = 10;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 3648;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        // Two bytes per pixel plus one: 3648 * 2 + 1 = 7297 bytes, allocated before
        // super.openSpectrometer runs.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        super.openSpectrometer(index);
        productID = PRODUCT_ID;
        // productID must already be set, as openDevice takes it with the vendor ID and index.
        usb.openDevice(vendorID, productID, index);
        initialize();
        getFirmwareVersion();
        channels = new SpectrometerChannel[1];
        // One-slot array, so channelIndex must be 0 here or this throws
        // ArrayIndexOutOfBoundsException.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("USB4000 has been opened at index " + index);
        initFeatures(usb);
        finishConstruction();
        configuration = new Configuration(this);
    }

    /** Creates the features of the USB4000. */
    protected void initFeatures(USBInterface usb) throws IOException {
        // Offers four external trigger modes, numbered 0 to 3.
        featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1), new ExternalTriggerMode(2),
            new ExternalTriggerMode(3) }));
        featureMap.put(ExternalTriggerDelayImpl.class, new ExternalTriggerDelayImpl(usb));
        // The key is the general strobe class while the value is the FPGA implementation, so a
        // lookup by ContinuousStrobeImpl finds it.
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_FPGA(usb));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl(usb));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl(usb));
        featureMap.put(BoardTemperatureImpl.class, new BoardTemperatureImpl(usb));
        // Same pattern: the I2C feature is registered under I2CBusImpl but backed by
        // I2CBusImplFPGA.
        featureMap.put(I2CBusImpl.class, new I2CBusImplFPGA(usb));
        featureMap.put(SPIBusImpl.class, new SPIBusImpl(usb));
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        // Unlike the FPGA features above, this one and the two calibrations also receive the
        // spectrometer itself.
        featureMap.put(PlugInProviderImpl.class, new PlugInProviderImpl(usb, this));
    }
}
