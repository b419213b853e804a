package com.ralvadex.omnidriver.spectrometer.usb2000;

import com.ralvadex.omnidriver.features.flgated.FlGatedImpl;
import com.ralvadex.omnidriver.features.flgated.GateDelayListener;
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
 * The USB2000: a 2048-pixel detector read as 12-bit counts, integration time in milliseconds,
 * and a gate delay for gated fluorescence measurements.
 */
public class USB2000 extends USBSpectrometer implements GateDelayListener {

    public static final int PRODUCT_ID = 0x1002;

    static Spectrometer[] scoreboard = new Spectrometer[64];

    /** The gate delay last set through the gate feature. */
    protected int gateFrequency = 0;

    /** Opens the next spectrometer of this model that no instance has claimed. */
    public USB2000() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Opens the spectrometer of this model at the index. */
    public USB2000(int index) throws IOException {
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
        maxIntensity = 4095;
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        super.openSpectrometer(index);
        productID = PRODUCT_ID;
        usb.openDevice(vendorID, productID, index);
        initialize();
        getFirmwareVersion();
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("USB2000 has been opened at index " + index);
        initFeatures(usb);
        finishConstruction();
        configuration = new Configuration(this);
    }

    /** Creates the features of the USB2000. */
    protected void initFeatures(USBInterface usb) throws IOException {
        FlGatedImpl flGated = new FlGatedImpl(usb, this);
        flGated.addGateDelayListener(this);
        featureMap.put(FlGatedImpl.class, flGated);
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(PlugInProviderImpl.class, new PlugInProviderImpl(usb, this));
    }

    /** Keeps the gate delay that the gate feature sent to the device. */
    public void gateDelayValueChanged(int gateDelay) {
        gateFrequency = gateDelay;
    }

    /** @return the gate delay the device was last set to */
    public int getGateFrequency() {
        return gateFrequency;
    }
}
