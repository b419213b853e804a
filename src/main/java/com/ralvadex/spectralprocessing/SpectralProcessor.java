package com.ralvadex.spectralprocessing;

import com.ralvadex.omnidriver.spectra.OmniSpectrum;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * Acquisition settings of one channel and the processing of its spectra: averaging,
 * electrical-dark and nonlinearity correction, and boxcar smoothing. The settings reach the
 * spectrometer when a spectrum is taken, so that processors of several channels can share it.
 */
public class SpectralProcessor {

    private final SpectrometerChannel channel;

    private int integrationTime;

    private int scansToAverage = 1;

    private int smoothingWindowSize = 0;

    private int externalTriggerMode = -1;

    private boolean correctForElectricalDark = false;

    private boolean correctForDetectorNonlinearity = false;

    private Boolean strobeEnable = null;

    private boolean destroyed = false;

    /**
     * @param channel the channel whose spectra this processor takes
     * @param applyImmediately when true, integration time is sent to the spectrometer when set
     */
    public SpectralProcessor(SpectrometerChannel channel, boolean applyImmediately) {
        this.channel = channel;
        this.applyImmediately = applyImmediately;
        this.integrationTime = channel.getSpectrometer().getActualIntegrationTime();
    }

    private final boolean applyImmediately;

    public SpectrometerChannel getChannel() { return channel; }

    public int getIntegrationTime() { return integrationTime; }

    public void setIntegrationTime(int usec) {
        integrationTime = usec;
        if (applyImmediately) {
            try {
                channel.getSpectrometer().setIntegrationTime(usec);
            } catch (IOException e) {
                // applied again with the next spectrum
            }
        }
    }

    public void setScansToAverage(int scans) {
        scansToAverage = Math.max(1, scans);
    }

    /** @param size half-width of the boxcar: each pixel becomes the mean of 2 * size + 1 pixels */
    public void setSmoothingWindowSize(int size) {
        smoothingWindowSize = Math.max(0, size);
    }

    public void setExternalTriggerMode(int mode) {
        externalTriggerMode = mode;
    }

    public void setCorrectForElectricalDark(boolean correct) {
        correctForElectricalDark = correct;
    }

    public void setCorrectForDetectorNonlinearity(boolean correct) {
        correctForDetectorNonlinearity = correct;
    }

    public void setStrobeEnable(boolean enable) {
        strobeEnable = enable;
    }

    public void destroyProcessor() {
        destroyed = true;
    }

    /** Sends the settings that differ from the spectrometer's to it. */
    private void applySettings(Spectrometer spectrometer) throws IOException {
        if (integrationTime > 0 && integrationTime != spectrometer.getActualIntegrationTime()) {
            spectrometer.setIntegrationTime(integrationTime);
        }
        if (strobeEnable != null) {
            spectrometer.setStrobeEnable(strobeEnable);
            strobeEnable = null;
        }
        if (externalTriggerMode >= 0 && spectrometer instanceof USBSpectrometer) {
            ((USBSpectrometer) spectrometer).setExternalTriggerMode(externalTriggerMode);
            externalTriggerMode = -1;
        }
    }

    /**
     * Takes scansToAverage spectra of the channel into the buffer and processes their mean.
     */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        if (destroyed) {
            throw new IOException("spectral processor has been destroyed");
        }
        applySettings(channel.getSpectrometer());
        double[] sum = null;
        boolean saturated = false;
        for (int scan = 0; scan < scansToAverage; scan++) {
            spectrum = channel.getSpectrum(spectrum);
            double[] pixels = spectrum.getSpectrum();
            saturated |= spectrum.isSaturated();
            if (sum == null) {
                sum = new double[pixels.length];
            }
            for (int i = 0; i < pixels.length; i++) {
                sum[i] += pixels[i];
            }
        }
        double[] pixels = spectrum.getSpectrum();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = sum[i] / scansToAverage;
        }
        if (correctForElectricalDark) {
            subtractElectricalDark(pixels, channel.getNumberOfDarkPixels());
        }
        if (correctForDetectorNonlinearity) {
            Coefficients coefficients = channel.getCoefficients();
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = coefficients.correctNonlinearity(pixels[i]);
            }
        }
        spectrum.setSpectrum(boxcar(pixels, smoothingWindowSize));
        spectrum.setSaturated(saturated);
        return spectrum;
    }

    /** Takes a processed spectrum of the channel, as getSpectrum does, into a new buffer. */
    public OmniSpectrum getOmniSpectrum() throws IOException {
        Spectrum spectrum = getSpectrum(new Spectrum(channel.getNumberOfPixels(), channel.getNumberOfDarkPixels()));
        return new OmniSpectrum(spectrum.getSpectrum());
    }

    /** Subtracts the mean of the first darkPixels pixels, which the detector keeps covered. */
    static void subtractElectricalDark(double[] pixels, int darkPixels) {
        if (darkPixels <= 0 || darkPixels > pixels.length) {
            return;
        }
        double dark = 0;
        for (int i = 0; i < darkPixels; i++) {
            dark += pixels[i];
        }
        dark /= darkPixels;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] -= dark;
        }
    }

    /** @return each pixel as the mean of the pixels within halfWidth of it, cut at the ends */
    static double[] boxcar(double[] pixels, int halfWidth) {
        if (halfWidth <= 0) {
            return pixels;
        }
        double[] smoothed = new double[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int from = Math.max(0, i - halfWidth);
            int to = Math.min(pixels.length - 1, i + halfWidth);
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += pixels[j];
            }
            smoothed[i] = sum / (to - from + 1);
        }
        return smoothed;
    }
}
