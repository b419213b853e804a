package com.ralvadex.omnidriver.spectrometer.usb2kp;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * Base of the USB2000+ family (USB2000+, Torus, Flame-NIR): a 2048-pixel detector read as
 * 16-bit little-endian counts followed by one sync byte, integration time in microseconds.
 */
public abstract class USB2kp extends USBSpectrometer {

    public USB2kp() throws IOException {
        super(false);
    }

    /**
     * Sets the family's acquisition limits and claims the index; the model opens the device.
     */
    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        super.openSpectrometer(index);
    }

    /** Creates the features of the family. */
    protected void initFeatures(USBInterface usb) throws IOException {
    }

    /** @return true when the model is the NIR variant of the family */
    protected abstract boolean getNIRFeature();

    /** Sizes the spectrum transfer from the final pixel count, then reads the coefficients. */
    protected void finishConstruction() throws IOException {
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        super.finishConstruction();
    }
}
