package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_Blaze;
import com.ralvadex.omnidriver.features.battery.BatteryImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl_Blaze;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_Blaze;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_Blaze;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl_Blaze;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_Blaze;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPIImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl_Blaze;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.blaze.PixelRange;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Map;

/**
 * What NextGenUSB and NextGenNetwork share whatever carries their messages: the queries that
 * describe the device, the bench and detector fields, the features and the reading of a message
 * longer than its first 64 bytes.
 */
public interface NextGenProtocol extends OceanBinaryProtocolProvider {

    /** Reads the bytes of a message past its first ones into full, from offset on. */
    interface RestReader {
        void read(byte[] full, int offset, int length) throws IOException;
    }

    /** Sends the bytes of a message; the caller holds the in and out locks. */
    void write(byte[] stream) throws IOException;

    /**
     * Reads the next message the device sent; the caller holds the in and out locks.
     *
     * @throws IOException when the bytes are not a valid message
     */
    OceanBinaryProtocolMessage readMessage() throws IOException;

    /**
     * @return the header's message, or the whole message read on with rest when it is longer
     * @throws IOException when the bytes are not a valid message
     */
    static OceanBinaryProtocolMessage parseMessage(byte[] header, RestReader rest) throws IOException {
        try {
            OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
            int remaining = response.getBytesRemaining() - 20;
            if (remaining <= 0) {
                return OceanBinaryProtocolMessage.parseByteStream(header);
            }
            byte[] full = new byte[header.length + remaining];
            System.arraycopy(header, 0, full, 0, header.length);
            rest.read(full, header.length, remaining);
            return OceanBinaryProtocolMessage.parseByteStream(full);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad message from the device.", e);
        }
    }

    /**
     * Registers the features of every such spectrometer.
     *
     * @return the autonulling, which has recorded the device's settings
     */
    static <T extends Spectrometer & NextGenProtocol> AutoNullImpl_Blaze putFeatures(
            Map<Class<?>, Object> featureMap, T spectrometer, USBInterface usb) throws IOException {
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, spectrometer));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, spectrometer));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl_Blaze(spectrometer, usb));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_Blaze(spectrometer, usb));
        featureMap.put(ExternalTriggerDelayImpl.class, new ExternalTriggerDelayImpl_Blaze(spectrometer, usb));
        featureMap.put(GPIOImpl.class, new GPIOImpl_Blaze(spectrometer, usb));
        featureMap.put(IrradianceCalibrationFactorImpl.class, new IrradianceCalibrationFactorImpl_Blaze(spectrometer, usb));
        AutoNullImpl_Blaze autoNull = new AutoNullImpl_Blaze(spectrometer, usb);
        featureMap.put(AutoNullImpl.class, autoNull);
        autoNull.recordSettings();
        featureMap.put(DataBufferImpl.class, new DataBufferImpl_Blaze(spectrometer, usb));
        featureMap.put(I2CBusImpl.class, new I2CBusImpl_Blaze(spectrometer, usb));
        featureMap.put(SPIBusImpl.class, new SPIBusImpl_Blaze(spectrometer, usb));
        featureMap.put(OceanSPIImpl.class, new OceanSPIImpl(spectrometer, usb));
        featureMap.put(ThroughputImpl.class,
                new ThroughputImpl(spectrometer, usb, spectrometer.getNumberOfCCDPixels()));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl_OBP(spectrometer, usb));
        // only a device that reports its charge level has a battery
        BatteryImpl battery = new BatteryImpl(spectrometer, usb);
        if (battery.hasBattery()) {
            featureMap.put(BatteryImpl.class, battery);
        }
        return autoNull;
    }

    // ------------------------------------------------------------------ self-description

    /** @return the 32-bit little-endian answer to the query */
    default int queryInt(int messageType, String failure) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { 0 });
        if (null == data || data.length < 4) {
            throw new IOException(failure);
        }
        return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
    }

    /** Each range is 8 bytes: the first and last pixel, 32-bit little-endian each. */
    default PixelRange[] queryPixelRanges(int messageType, String failure) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { 0 });
        if (null == data || data.length < 8) {
            throw new IOException(failure);
        }
        PixelRange[] ranges = new PixelRange[data.length / 8];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new PixelRange(ByteRoutines.makeWord(data[8 * i + 1], data[8 * i]),
                    ByteRoutines.makeWord(data[8 * i + 5], data[8 * i + 4]));
        }
        return ranges;
    }

    /** @return the converter's maximum, 16-bit little-endian */
    default int queryMaxIntensity() throws IOException {
        byte[] data = queryDevice(0x101010, new byte[] { 0 });
        if (null == data || data.length < 2) {
            throw new IOException("Failed to read max. adc");
        }
        return ByteRoutines.makeWord(data[1], data[0]) & 0xFFFF;
    }

    // ------------------------------------------------------------------ bench and detector

    default byte[] readDetectorSerialNumber() throws IOException {
        return queryDevice(0x1B0700, null);
    }

    default void writeDetectorSerialNumber(byte[] sn) throws IOException {
        command(0x1B0710, sn, "Failed to set detector serial number.");
    }

    /** @return the slit width in microns, 16-bit little-endian; null when not answered */
    default Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0200, null);
        if (null == data || data.length < 2) {
            return null;
        }
        return Integer.valueOf(ByteRoutines.makeWord(data[1], data[0]) & 0xFFFF);
    }

    default void writeSlitWidthMicrons(short microns) throws IOException {
        command(0x1B0210, new byte[] { (byte) microns, (byte) (microns >> 8) }, "Failed to set slit width.");
    }

    default byte[] readFilter() throws IOException {
        return queryDevice(0x1B0500, null);
    }

    default void writeFilter(byte[] filter) throws IOException {
        command(0x1B0510, filter, "Failed to set filter.");
    }

    default byte[] readGrating() throws IOException {
        return queryDevice(0x1B0400, null);
    }

    default void writeGrating(byte[] grating) throws IOException {
        command(0x1B0410, grating, "Failed to set grating.");
    }
}
