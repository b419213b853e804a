package com.ralvadex.omnidriver.spectrometer.apex;

import com.ralvadex.omnidriver.features.autonull.AutoNullFX2;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThreshold;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * The Apex: a 2048-pixel spectrometer of the command-byte family, 16-bit counts and integration
 * time in microseconds.
 */
public class Apex extends USBSpectrometer implements SaturationThreshold {

    public static final int PRODUCT_ID = 0x1044;

    static Spectrometer[] scoreboard = new Spectrometer[64];

    /** The autonulling settings, which hold the saturation level. */
    private AutoNullFX2 autonull;

    public Apex() throws IOException {
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not open an Apex: " + e.getMessage(), e);
        }
    }

    /** Opens the Apex at the index; a failure to open reaches the caller. */
    public Apex(int index) throws IOException {
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {
        numberOfCCDPixels = 2048;
        numberOfPixels = 2048;
        integrationTimeMinimum = 7200;
        integrationTimeMaximum = 65000000;
        maxIntensity = 65535;
        // two bytes per pixel and the sync byte
        pipeSize = numberOfCCDPixels * 2 + 1;
        productID = PRODUCT_ID;
        usb.openDevice(vendorID, productID, index);
        super.openSpectrometer(index);
        initialize();
        getFirmwareVersion();
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        autonull = new AutoNullFX2(usb);
        featureMap.put(AutoNullImpl.class, autonull);
        featureMap.put(SaturationThreshold.class, this);
        finishConstruction();
        configuration = new Configuration(this);
    }

    /** @return the saturation level of the autonulling settings */
    public int getSaturationThreshold() {
        autonull.recordSettings();
        return (int) autonull.getSaturationValue();
    }

    /**
     * Stores the saturation level in the autonulling settings; only the API wrapper's key,
     * passed after its own licence check, is accepted.
     */
    public void setSaturationThreshold(int saturationThreshold, String key) {
        if (!SATURATION_KEY.equals(key)) {
            return;
        }
        autonull.setSaturationValue(saturationThreshold);
    }
}
