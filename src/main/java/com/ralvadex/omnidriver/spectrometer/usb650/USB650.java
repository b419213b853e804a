/*
 * Opens a USB650: openSpectrometer sets the detector limits, lets the base class open, then opens
 * the USB device, reads the firmware version, builds the single channel, registers the features,
 * finishes construction and creates the configuration, in that order. Both constructors set the
 * endpoints before opening. Every instance shares one static scoreboard, which getScoreboard
 * returns.
 */
package com.ralvadex.omnidriver.spectrometer.usb650;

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
 * The USB650: a 2048-pixel detector read as 12-bit counts, integration time in milliseconds.
 */
public class USB650 extends USBSpectrometer {

    public static final int PRODUCT_ID = 0x1014;

    /**
     * A single 64-slot array for the whole class, not one per instance.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /** Opens the next spectrometer of this model that no instance has claimed. */
    public USB650() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, runtime ones included, is wrapped in an IOException that keeps
            // its message and cause; the index constructor does no such wrapping.
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Opens the spectrometer of this model at the index. */
    public USB650(int index) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 3000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 0;
        // 4095 is 2^12 - 1, the top of a 12-bit count.
        maxIntensity = 4095;
        // Two bytes per pixel plus one: 2048 * 2 + 1 = 4097 bytes, and rawData is sized to match.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        super.openSpectrometer(index);
        // Set after the base open, so it replaces any value set there before openDevice uses it
        // with vendorID and the index.
        productID = PRODUCT_ID;
        usb.openDevice(vendorID, productID, index);
        initialize();
        getFirmwareVersion();
        channels = new SpectrometerChannel[1];
        // channels has one slot, so this only works while channelIndex is 0.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("USB650 has been opened at index " + index);
        initFeatures(usb);
        finishConstruction();
        configuration = new Configuration(this);
    }

    /** Creates the features of the USB650. */
    protected void initFeatures(USBInterface usb) throws IOException {
        // Keyed by implementation class, so a second put for the same class would replace the
        // first.
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(PlugInProviderImpl.class, new PlugInProviderImpl(usb, this));
    }
}
