package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectra.SpectrometerChannelInfo;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * One channel of a spectrometer: its pixels, its coefficients and its spectra.
 * The coefficients live in the spectrometer's info slots: 1 to 4 the wavelength
 * polynomial, 5 stray light, 6 to 13 the nonlinearity polynomial and 14 its order.
 */
public class SpectrometerChannel {

    protected Logger logger = Logger.getLogger("Spectrometer");

    protected Spectrometer spectrometer;

    protected Coefficients coefficients;

    protected int channelIndex;

    protected int numberOfPixels;

    protected int numberOfDarkPixels;

    protected double[] wavelengths;

    /** The channel's metadata, made by generateMetadata. */
    protected SpectrometerChannelInfo spectrometerChannelInfo;

    /** Wavelength of the channel's excitation laser; -1 when it has none. */
    protected double laserWavelength = -1;

    /** Whether the laser interlock (safety key) of the channel is closed. */
    protected boolean interlock = true;

    public SpectrometerChannel(Spectrometer spectrometer, Coefficients coefficients, int channelIndex)
            throws IOException {
        this.spectrometer = spectrometer;
        this.coefficients = coefficients;
        this.channelIndex = channelIndex;
        setPixels();
    }

    /** Takes the pixel counts of the spectrometer. */
    protected void setPixels() {
        numberOfPixels = spectrometer.getNumberOfPixels();
        numberOfDarkPixels = spectrometer.getNumberOfDarkPixels();
    }

    public Spectrometer getSpectrometer() { return spectrometer; }

    public int getChannelIndex() { return channelIndex; }

    public int getNumberOfPixels() { return numberOfPixels; }

    public int getNumberOfDarkPixels() { return numberOfDarkPixels; }

    public Coefficients getCoefficients() { return coefficients; }

    /** Takes the coefficients and brings the channel's metadata up to date with them. */
    public void setCoefficients(Coefficients coefficients) {
        this.coefficients = coefficients;
        wavelengths = null;
        setSpectrometerChannelInfoCoefficients(coefficients);
    }

    /**
     * Gives the channel raw coefficients, as the Arcoptix devices use: the pixel index as its
     * wavelength, no nonlinearity or stray light correction.
     */
    public void forceCoefficientsForArcoptix() {
        setCoefficients(new Coefficients());
    }

    /** Reads the wavelength, stray light and nonlinearity coefficients from the info slots. */
    public void getCoefficientsFromSpectrometer() throws IOException {
        try {
            coefficients.setWlIntercept(Double.parseDouble(spectrometer.getInfo(1).trim()));
            coefficients.setWlFirst(Double.parseDouble(spectrometer.getInfo(2).trim()));
            coefficients.setWlSecond(Double.parseDouble(spectrometer.getInfo(3).trim()));
            coefficients.setWlThird(Double.parseDouble(spectrometer.getInfo(4).trim()));
        } catch (NumberFormatException e) {
            logger.warning("cannot read wavelength coefficients: " + e.getMessage());
            coefficients.setWlCoefficients(new double[] { 0.0, 1.0, 0.0, 0.0 });
        }
        try {
            coefficients.setStrayLight(Double.parseDouble(spectrometer.getInfo(5).trim()));
        } catch (NumberFormatException e) {
            coefficients.setStrayLight(0.0); // an empty slot: no stray light correction
        }
        try {
            coefficients.setNlCoef0(Double.parseDouble(spectrometer.getInfo(6).trim()));
            coefficients.setNlCoef1(Double.parseDouble(spectrometer.getInfo(7).trim()));
            coefficients.setNlCoef2(Double.parseDouble(spectrometer.getInfo(8).trim()));
            coefficients.setNlCoef3(Double.parseDouble(spectrometer.getInfo(9).trim()));
            coefficients.setNlCoef4(Double.parseDouble(spectrometer.getInfo(10).trim()));
            coefficients.setNlCoef5(Double.parseDouble(spectrometer.getInfo(11).trim()));
            coefficients.setNlCoef6(Double.parseDouble(spectrometer.getInfo(12).trim()));
            coefficients.setNlCoef7(Double.parseDouble(spectrometer.getInfo(13).trim()));
            coefficients.setNlOrder(Integer.parseInt(spectrometer.getInfo(14).trim()));
        } catch (NumberFormatException e) {
            logger.warning("cannot read nonlinearity coefficients: " + e.getMessage());
            coefficients.setNlOrder(0);
        }
        setCoefficients(coefficients);
    }

    /** Writes the wavelength coefficients to the info slots. */
    public void setCoefficients() throws IOException {
        setWavelengthCalibration();
    }

    /** Writes the wavelength coefficients to the info slots 1 to 4. */
    public void setWavelengthCalibration() throws IOException {
        spectrometer.setInfo(1, Double.toString(coefficients.getWlIntercept()));
        spectrometer.setInfo(2, Double.toString(coefficients.getWlFirst()));
        spectrometer.setInfo(3, Double.toString(coefficients.getWlSecond()));
        spectrometer.setInfo(4, Double.toString(coefficients.getWlThird()));
    }

    /** Writes the nonlinearity coefficients to the info slots 6 to 13 and their order to 14. */
    public void setNonlinearityCoefficients() throws IOException {
        double[] nl = coefficients.getNlCoefficients();
        for (int i = 0; i < nl.length; i++) {
            spectrometer.setInfo(6 + i, Double.toString(nl[i]));
        }
        spectrometer.setInfo(14, Integer.toString(coefficients.getNlOrder()));
    }

    /** Takes the pixel counts of the spectrometer again, after its mode changed them. */
    public void fixNumberOfPixels() {
        setPixels();
    }

    /**
     * Makes the channel's metadata: the spectrometer's info with this channel's number,
     * wavelengths, coefficients and pixel counts.
     */
    public void generateMetadata(SpectrometerInfo si, int channel) {
        spectrometerChannelInfo = new SpectrometerChannelInfo(si, getAllWavelengths(), channel, false,
                coefficients, laserWavelength, interlock, numberOfPixels, numberOfDarkPixels);
    }

    public SpectrometerChannelInfo getSpectrometerChannelInfo() {
        return spectrometerChannelInfo;
    }

    /**
     * Brings the channel's metadata up to date with the coefficients: they, the wavelengths they
     * give and the laser wavelength. Nothing happens before the metadata is made.
     */
    public void setSpectrometerChannelInfoCoefficients(Coefficients coefficients) {
        if (spectrometerChannelInfo == null) {
            return;
        }
        double[] wl = new double[numberOfPixels];
        for (int i = 0; i < numberOfPixels; i++) {
            wl[i] = coefficients.wavelength(i);
        }
        spectrometerChannelInfo.setChannelCoefficients(coefficients);
        spectrometerChannelInfo.setChannelWavelengths(wl);
        spectrometerChannelInfo.setLaserWavelength(laserWavelength);
    }

    public double getLaserWavelength() { return laserWavelength; }

    public void setLaserWavelength(double laserWavelength) { this.laserWavelength = laserWavelength; }

    public boolean isInterlock() { return interlock; }

    public void setInterlock(boolean interlock) { this.interlock = interlock; }

    public double getWavelength(int pixel) {
        return coefficients.wavelength(pixel);
    }

    public double[] getAllWavelengths() {
        if (wavelengths == null || wavelengths.length != numberOfPixels) {
            wavelengths = new double[numberOfPixels];
        }
        for (int i = 0; i < numberOfPixels; i++) {
            wavelengths[i] = getWavelength(i);
        }
        return wavelengths;
    }

    /** Acquires a spectrum of this channel. */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        return spectrometer.getSpectrum(spectrum);
    }

    /** Acquires a spectrum of this channel into a new buffer. */
    public Spectrum getSpectrum() throws IOException {
        return getSpectrum(getUnfilledSpectrum());
    }

    /** @return a new buffer sized to the channel's pixels */
    public Spectrum getUnfilledSpectrum() {
        return new Spectrum(numberOfPixels, numberOfDarkPixels);
    }

    public String toString() {
        return spectrometer.getName() + " channel " + channelIndex;
    }
}
