package com.ralvadex.omnidriver.spectra;

/**
 * The pixel values of one acquisition, with the flag that a pixel saturated.
 */
public class Spectrum {

    private double[] spectrum;

    private double[] darkPixels;

    private boolean saturated = false;

    public Spectrum(int numberOfPixels, int numberOfDarkPixels) {
        this(new double[numberOfPixels], new double[numberOfDarkPixels]);
    }

    public Spectrum(double[] spectrum, double[] darkPixels) {
        this.spectrum = spectrum;
        this.darkPixels = (darkPixels == null) ? new double[0] : darkPixels;
    }

    public double[] getSpectrum() {
        return spectrum;
    }

    /** Keeps the dark pixels of this acquisition and returns the pixel array to fill. */
    public double[] getSpectrum(double[] darkPixels) {
        this.darkPixels = darkPixels;
        return spectrum;
    }

    public void setSpectrum(double[] spectrum) {
        this.spectrum = spectrum;
    }

    public boolean isSaturated() {
        return saturated;
    }

    public void setSaturated(boolean saturated) {
        this.saturated = saturated;
    }
}
