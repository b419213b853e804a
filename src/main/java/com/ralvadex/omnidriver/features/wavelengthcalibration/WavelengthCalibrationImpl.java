/*
 * Moves wavelength calibration polynomials between callers and the spectrometer's channels. The
 * setters write a polynomial into the coefficients object that a channel already holds and pass
 * that object back to the channel. writeWavelengthCoefficientsToSpectrometer then has each channel
 * store its coefficients on the device. The read method refreshes every channel from the device
 * before returning the channels' coefficients.
 */
package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * Wavelength calibration kept in the channels' coefficients and in the spectrometer's info
 * slots 1 to 4.
 */
public class WavelengthCalibrationImpl extends USBFeature implements WavelengthCalibrationGUIProvider {

    /**
     * getFeatureGUIClassnames appends this to panelPath to build the panel's class name.
     */
    protected String featurePath = "wavelengthcalibration.WavelengthCalibrationPanel";

    protected Spectrometer spectrometer;

    public WavelengthCalibrationImpl(USBInterface usbInt, Spectrometer spectrometer) {
        super(usbInt);
        this.spectrometer = spectrometer;
    }

    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        // Pairs channels and arrays by index and stops at the shorter one: with 2 channels and 3
        // coefficient sets, the third set is ignored; with 1 set, only channel 0 changes.
        for (int i = 0; i < channels.length && i < coefficients.length; i++) {
            channels[i].getCoefficients().setWlCoefficients(coefficients[i].getWlCoefficients());
            // The same object goes back through the channel's setter after its polynomial has
            // changed.
            channels[i].setCoefficients(channels[i].getCoefficients());
        }
    }

    public Coefficients[] getWavelengthCalibrationCoefficients() {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        Coefficients[] coefficients = new Coefficients[channels.length];
        for (int i = 0; i < channels.length; i++) {
            coefficients[i] = channels[i].getCoefficients();
        }
        return coefficients;
    }

    /** Sets the coefficients and writes each channel's polynomial to the info slots. */
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        // Updates the channels first, so the device writes in the loop below send the new
        // polynomials.
        setWavelengthCalibrationCoefficients(coefficients);
        SpectrometerChannel[] channels = spectrometer.getChannels();
        for (int i = 0; i < channels.length && i < coefficients.length; i++) {
            channels[i].setCoefficients();
        }
    }

    /** @return the wavelength of every pixel of the channel */
    public double[] getWavelengths(int index) {
        // An index past the last channel throws ArrayIndexOutOfBoundsException.
        return spectrometer.getChannels()[index].getAllWavelengths();
    }

    /** Sets the calibration polynomial of the channel, intercept first. */
    public void setWavelengths(double[] wavelengths, int index) {
        SpectrometerChannel channel = spectrometer.getChannels()[index];
        channel.getCoefficients().setWlCoefficients(wavelengths);
        channel.setCoefficients(channel.getCoefficients());
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        for (int i = 0; i < channels.length; i++) {
            try {
                // A failure stops the loop: earlier channels already hold the device's values,
                // later ones keep theirs, and the caller gets a RuntimeException that wraps the
                // IOException.
                channels[i].getCoefficientsFromSpectrometer();
            } catch (IOException e) {
                logger.warning("cannot read the wavelength coefficients: " + e.getMessage());
                throw new RuntimeException("cannot read the wavelength coefficients", e);
            }
        }
        return getWavelengthCalibrationCoefficients();
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
