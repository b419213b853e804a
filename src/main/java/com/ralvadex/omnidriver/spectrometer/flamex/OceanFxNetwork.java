package com.ralvadex.omnidriver.spectrometer.flamex;

import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_FX;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FX;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenNetwork;

import java.io.IOException;
import java.net.Socket;

/**
 * The Ocean FX over the network: a NextGen spectrometer with its own autonulling and continuous
 * strobe.
 */
public class OceanFxNetwork extends NextGenNetwork {

    public OceanFxNetwork(Socket incomingClient) throws IOException {
        super(incomingClient);
    }

    public String getName() {
        return "OceanFX";
    }

    protected void initFeatures(USBInterface usb) throws IOException {
        super.initFeatures(usb);
        AutoNullImpl_FX autoNull = new AutoNullImpl_FX(this, usb);
        autonulling = autoNull;
        featureMap.put(AutoNullImpl.class, autoNull);
        autonulling.recordSettings();
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_FX(this, usb));
    }

    /**
     * Decodes a spectrum message's data: byte 1 is the length of the metadata block, bytes 4 to
     * 11 the time stamp, and the 16-bit little-endian pixels follow the block. Counts are scaled
     * by the ratio of the maximum intensity to the autonulling saturation value; the optical-dark
     * pixels are kept as the spectrum's dark pixels.
     *
     * @throws IOException when the data is shorter than its pixels
     */
    protected Spectrum formatData(byte[] data, Spectrum spec) throws IOException {
        int metaOffset = data[1] & 0xFF;
        if (data.length < metaOffset + numberOfCCDPixels * 2) {
            throw new IOException("Spectrum data is shorter than expected");
        }
        timeStamp = 0;
        for (int i = 11; i >= 4; i--) {
            timeStamp = (timeStamp << 8) | (data[i] & 0xFF);
        }
        double gain = getMaxIntensity() / autonulling.getSaturationValue();
        darkarray = new double[numberOfDarkCCDPixels];
        int dark = 0;
        for (int r = 0; r < odc.length; r++) {
            for (int p = odc[r].getStartPixel(); p <= odc[r].getFinishPixel() && dark < darkarray.length; p++) {
                darkarray[dark++] = pixel(data, metaOffset, p) * gain;
            }
        }
        double[] spectrum = spec.getSpectrum(darkarray);
        spec.setSaturated(false);
        for (int i = 0; i < spectrum.length && i < numberOfCCDPixels; i++) {
            int count = pixel(data, metaOffset, i);
            if (count >= getMaxIntensity()) {
                spec.setSaturated(true);
            }
            spectrum[i] = count * gain;
        }
        return spec;
    }

    private static int pixel(byte[] data, int offset, int index) {
        return (data[offset + 2 * index] & 0xFF) | (data[offset + 2 * index + 1] & 0xFF) << 8;
    }
}
