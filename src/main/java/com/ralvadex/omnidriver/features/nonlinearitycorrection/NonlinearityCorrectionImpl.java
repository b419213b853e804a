/*
 * Keeps each channel's nonlinearity polynomial and order in that channel's Coefficients object,
 * which is reached through the spectrometer's channel array. The in-memory setters change those
 * objects. The read and write methods add one device transfer per channel through the channel
 * itself. Entry i of a Coefficients array always pairs with channel i, and extra entries on either
 * side are ignored.
 */
package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * Nonlinearity correction kept in the channels' coefficients and in the spectrometer's info
 * slots 6 to 13 (the polynomial) and 14 (its order).
 */
public class NonlinearityCorrectionImpl extends USBFeature implements NonlinearityCorrectionGUIProvider {

    protected String featurePath = "nonlinearitycorrection.NonlinearityCorrectionPanel";

    protected Spectrometer spectrometer;

    public NonlinearityCorrectionImpl(USBInterface usbInt, Spectrometer spectrometer) {
        super(usbInt);
        this.spectrometer = spectrometer;
    }

    /** Sets the coefficients and writes each channel's polynomial and order to the info slots. */
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        // Memory is updated before any channel is called. Only channels that received an entry are
        // called; with three channels and two entries, channel 2 is skipped.
        setNonlinearityCoefficients(coefficients);
        SpectrometerChannel[] channels = spectrometer.getChannels();
        for (int i = 0; i < channels.length && i < coefficients.length; i++) {
            channels[i].setNonlinearityCoefficients();
        }
    }

    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        for (int i = 0; i < channels.length; i++) {
            try {
                // The first channel that fails stops the loop, so later channels are not read.
                channels[i].getCoefficientsFromSpectrometer();
            } catch (IOException e) {
                logger.warning("cannot read the nonlinearity coefficients: " + e.getMessage());
                // The interface method declares no checked exception, so the IOException is
                // wrapped as the cause of an unchecked one.
                throw new RuntimeException("cannot read the nonlinearity coefficients", e);
            }
        }
        return getNonlinearityCoefficients();
    }

    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        for (int i = 0; i < channels.length && i < coefficients.length; i++) {
            // The terms are set before the order. An index past the end of the channel array is
            // never reached because of the loop bound.
            setNonlinearityCoefficientsSingleChannel(coefficients[i].getNlCoefficients(), i);
            channels[i].getCoefficients().setNlOrder(coefficients[i].getNlOrder());
        }
    }

    public Coefficients[] getNonlinearityCoefficients() {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        Coefficients[] coefficients = new Coefficients[channels.length];
        for (int i = 0; i < channels.length; i++) {
            // The array is new, but its elements are the channels' own Coefficients objects, not
            // copies. Changing one changes the channel's state.
            coefficients[i] = channels[i].getCoefficients();
        }
        return coefficients;
    }

    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        // An index outside the channel array throws ArrayIndexOutOfBoundsException.
        return spectrometer.getChannels()[channelIndex].getCoefficients().getNlCoefficients();
    }

    /** Sets up to eight terms, constant first; the terms not given keep their values. */
    public void setNonlinearityCoefficientsSingleChannel(double[] nl, int channelIndex) {
        Coefficients c = spectrometer.getChannels()[channelIndex].getCoefficients();
        double[] terms = c.getNlCoefficients();
        // Needs the term array to hold at least eight entries. For example, with nl of length 3,
        // terms 0 to 2 take the new values and terms 3 to 7 are written back as they were. With nl
        // of length 10, only the first eight entries are copied.
        System.arraycopy(nl, 0, terms, 0, Math.min(nl.length, terms.length));
        c.setNlCoef0(terms[0]);
        c.setNlCoef1(terms[1]);
        c.setNlCoef2(terms[2]);
        c.setNlCoef3(terms[3]);
        c.setNlCoef4(terms[4]);
        c.setNlCoef5(terms[5]);
        c.setNlCoef6(terms[6]);
        c.setNlCoef7(terms[7]);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
