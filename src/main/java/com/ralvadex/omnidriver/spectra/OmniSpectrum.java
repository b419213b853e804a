package com.ralvadex.omnidriver.spectra;

/**
 * A processed spectrum as the spectral processor hands it out: the pixel values of one
 * acquisition of a channel.
 */
public class OmniSpectrum {

    private final double[] pixelValues;

    public OmniSpectrum(double[] pixelValues) {
        this.pixelValues = pixelValues;
    }

    public double[] getPixelValues() {
        return pixelValues;
    }
}
