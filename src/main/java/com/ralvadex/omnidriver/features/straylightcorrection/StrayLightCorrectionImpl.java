/*
 * Keeps each channel's stray light value in that spectrometer channel's Coefficients and moves it
 * to and from info slot 5 of the device. Every device access first calls select, which on a
 * multi-channel spectrometer points the channel mux at channel i, so the slot that is read or
 * written belongs to that channel. Writing records the values in the channels before sending them.
 * Reading stores each parsed value in the channel and then returns the same view as
 * getStrayLightCorrectionCoefficient.
 */
package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * Stray light coefficient of each channel, read from and written to info slot 5 of the
 * spectrometer.
 */
public class StrayLightCorrectionImpl extends USBFeature implements StrayLightCorrectionGUIProvider {

    /** The info slot holding the stray light coefficient. */
    protected static final int STRAY_LIGHT_SLOT = 5;

    protected String featurePath = "straylightcorrection.StrayLightCorrectionPanel";

    protected Spectrometer spectrometer;

    public StrayLightCorrectionImpl(USBInterface usbInt, Spectrometer spectrometer) {
        super(usbInt);
        this.spectrometer = spectrometer;
    }

    /** Keeps the coefficients and writes each channel's stray light to the spectrometer. */
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException {
        // Values are recorded before any device write, so if a write throws partway, earlier
        // channels are on the device and the later ones are only recorded.
        setStrayLightCorrectionCoefficient(coefficients);
        for (int i = 0; i < coefficients.length; i++) {
            // Selection must come before setInfo; without it, every channel of a multi-channel
            // device would land in the same slot.
            select(i);
            // The slot holds text, so 0.0025 is stored as "0.0025".
            spectrometer.setInfo(STRAY_LIGHT_SLOT, Double.toString(coefficients[i].getStrayLight()));
        }
    }

    /**
     * Reads the stray light of every channel from the spectrometer; a channel that cannot be read
     * keeps its value.
     */
    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        for (int i = 0; i < channels.length; i++) {
            try {
                select(i);
                // Trimming lets padded text such as " 0.01 " parse as 0.01.
                String value = spectrometer.getInfo(STRAY_LIGHT_SLOT).trim();
                channels[i].getCoefficients().setStrayLight(Double.parseDouble(value));
            } catch (IOException e) {
                logger.warning("cannot read the stray light coefficient: " + e.getMessage());
            } catch (NumberFormatException e) {
                logger.warning("cannot read the stray light coefficient: " + e.getMessage());
            }
        }
        // This covers all channels, including any whose read failed.
        return getStrayLightCorrectionCoefficient();
    }

    /** Points a multi-channel spectrometer's channel mux at the channel, whose slots are its own. */
    protected void select(int channel) throws IOException {
        // On a single-channel spectrometer nothing is selected, so every index reaches the same
        // slot.
        if (spectrometer instanceof MultiChannelProvider) {
            ((MultiChannelProvider) spectrometer).setChannelMux(channel);
        }
    }

    public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients) {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        // The loop stops at the shorter array: with 2 channels and 3 entries, only entries 0 and 1
        // are copied.
        for (int i = 0; i < channels.length && i < coefficients.length; i++) {
            setStrayLight(coefficients[i].getStrayLight(), i);
        }
    }

    public Coefficients[] getStrayLightCorrectionCoefficient() {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        // The result has one entry per channel, in channel order.
        Coefficients[] coefficients = new Coefficients[channels.length];
        for (int i = 0; i < channels.length; i++) {
            coefficients[i] = channels[i].getCoefficients();
        }
        return coefficients;
    }

    public double getStrayLight(int index) {
        // The index is not checked, so an index outside the channel array throws
        // ArrayIndexOutOfBoundsException.
        return spectrometer.getChannels()[index].getCoefficients().getStrayLight();
    }

    public void setStrayLight(double strayLight, int index) {
        spectrometer.getChannels()[index].getCoefficients().setStrayLight(strayLight);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
