package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.spectra.SpectrometerChannelInfoJaz;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * One spectrometer module of a Jaz stack. The modules sit behind the Jaz's channel mux, each
 * with its own serial number and info slots, so every read of the slots or of a spectrum first
 * selects this channel.
 */
public class SpectrometerChannelJaz extends SpectrometerChannel {

    protected String serialNumber;

    public SpectrometerChannelJaz(Spectrometer spectrometer, Coefficients coefficients,
            String serialNumber, int channelIndex) throws IOException {
        super(spectrometer, coefficients, channelIndex);
        this.serialNumber = serialNumber;
    }

    /** @return the serial number of this channel's spectrometer module */
    public String getSerialNumber() {
        return serialNumber;
    }

    /** Points the Jaz's channel mux at this channel. */
    protected void select() throws IOException {
        ((MultiChannelProvider) spectrometer).setChannelMux(channelIndex);
    }

    public void getCoefficientsFromSpectrometer() throws IOException {
        select();
        super.getCoefficientsFromSpectrometer();
    }

    public void setCoefficients() throws IOException {
        select();
        super.setCoefficients();
    }

    public void setNonlinearityCoefficients() throws IOException {
        select();
        super.setNonlinearityCoefficients();
    }

    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        select();
        return spectrometer.getSpectrum(spectrum);
    }

    /** Makes the channel's metadata with this module's serial number. */
    public void generateMetadata(SpectrometerInfo si, int channel) {
        spectrometerChannelInfo = new SpectrometerChannelInfoJaz(si, getAllWavelengths(), channel, false,
                coefficients, laserWavelength, interlock, numberOfPixels, numberOfDarkPixels, serialNumber);
    }

    public String toString() {
        return super.toString() + " (" + serialNumber + ")";
    }
}
