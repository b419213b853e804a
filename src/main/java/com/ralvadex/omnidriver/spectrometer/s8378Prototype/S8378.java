/*
 * Drives a 1024-pixel prototype spectrometer over USB. openSpectrometer sets the limits and buffer
 * size, opens the device, builds one channel, registers the features and creates a Configuration
 * last; later calls rely on that setup. Gain is switched by a direct three-byte command, while the
 * gain default goes through the feature object made in initFeatures.
 */
package com.ralvadex.omnidriver.spectrometer.s8378Prototype;

import com.ralvadex.omnidriver.features.highgainmode.HighGainMode;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeGUIProvider;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Prototype spectrometer with a 1024-pixel S8378 detector and a high gain mode, integration
 * time in microseconds. It keeps no power-on gain default.
 */
public class S8378 extends USBSpectrometer implements HighGainMode {

    public static final int PRODUCT_ID = 0x1033;

    /**
     * Static, so all S8378 instances share this one 64-slot array, which getScoreboard hands to
     * the superclass.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    protected HighGainModeGUIProvider highGainMode;

    public S8378() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
            // Any failure, an IOException included, leaves as a new IOException carrying the
            // original message and cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    public S8378(int index) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 1000;
        // With base and increment 1, the range is 1000 to 65535000 in single steps.
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 1024;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        // Two bytes per pixel plus one: 1024 * 2 + 1 = 2049 bytes.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        super.openSpectrometer(index);
        // Must come before openDevice, which takes productID.
        productID = PRODUCT_ID;
        usb.openDevice(vendorID, productID, index);
        initialize();
        getFirmwareVersion();
        channels = new SpectrometerChannel[1];
        // The array has one slot, so channelIndex must be 0 here or this throws.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("S8378 has been opened at index " + index);
        initFeatures(usb);
        finishConstruction();
        configuration = new Configuration(this);
    }

    protected void initFeatures(USBInterface usb) throws IOException {
        highGainMode = new HighGainModeImpl(usb, this);
        // The cast holds because the line above stored a HighGainModeImpl, and the feature is
        // registered under that class.
        featureMap.put(HighGainModeImpl.class, (HighGainModeImpl) highGainMode);
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
    }

    /** Sends the gain command (0x0C, 0 low or 1 high) on this device's own command endpoint. */
    public void setHighGain(boolean gain) throws IOException {
        // Locks the shared out buffer so another command cannot overwrite its bytes before bulkOut
        // sends them.
        synchronized (out) {
            int value = gain ? 1 : 0;
            out[0] = (byte) 0x0C;
            out[1] = ByteRoutines.getLowByte(value);
            out[2] = ByteRoutines.getHighByte(value);
            // Sends only the first three bytes: the command byte, then the low and high bytes of 1
            // or 0.
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }

    public void setHighGainDefault(boolean gain) throws IOException {
        // Delegates to the feature from initFeatures; before that runs highGainMode is null and
        // this throws NullPointerException.
        highGainMode.setHighGainDefault(gain);
    }

    public boolean getHighGainDefault() throws IOException {
        return highGainMode.getHighGainDefault();
    }

    public boolean hasHighGainDefault() {
        return highGainMode.hasHighGainDefault();
    }

    /** Reads the status block, with the packet, power-down and USB speed fields of the S8378. */
    public SpectrometerStatus getStatus() throws IOException {
        byte[] sb = getStatusArray();
        S8378Status status = new S8378Status();
        // Each field's bytes go to makeWord or makeDWord highest index first: bytes 0-1 give the
        // pixel count, 2-5 the integration time.
        status.numPixels = ByteRoutines.makeWord(sb[1], sb[0]);
        status.integrationTime = ByteRoutines.makeDWord(sb[5], sb[4], sb[3], sb[2]);
        status.lampEnabled = sb[6] != 0;
        status.externalTriggerMode = sb[7];
        status.takingScan = sb[8] != 0;
        status.numPacketsInSpectra = sb[9];
        status.powerDownFlag = sb[10];
        status.packetCount = sb[11];
        // Byte 14 equal to 0x80 gives 480 (USB high speed, Mbit/s); any other value gives 12.
        // Bytes 12 and 13 are not read.
        status.usbSpeed = (sb[14] == (byte) 0x80) ? 480 : 12;
        return status;
    }
}
