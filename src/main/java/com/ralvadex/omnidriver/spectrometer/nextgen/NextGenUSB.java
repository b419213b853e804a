package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_Blaze;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl_Blaze;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_Blaze;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl_Blaze;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPIImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl_Blaze;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.BinaryProtocolSpectrometer;
import com.ralvadex.omnidriver.spectrometer.blaze.BlazeTriggerMode;
import com.ralvadex.omnidriver.spectrometer.blaze.PixelRange;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeUSB;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base of the spectrometers that describe themselves in binary-protocol messages: the
 * integration time limits, the active and optical-dark pixel ranges and the converter's maximum
 * are read from the device when it opens. Spectra arrive as one message whose data is a metadata
 * block followed by the pixels; the model's formatData decodes it. Over USB a second endpoint
 * pair, 0x02 and 0x82, carries triggers; NextGenNetwork carries the same messages over TCP.
 */
public abstract class NextGenUSB extends BinaryProtocolSpectrometer {

    protected static final short DATA_OUT_2 = 0x02;
    protected static final short DATA_IN_2 = (short) 0x82;

    protected static final int REQUEST_SPECTRUM = 0x100980;

    /** Autonulling: its saturation value scales the counts of each spectrum. */
    protected AutoNullGUIProvider autonulling;

    /** The last spectrum message read. */
    protected OceanBinaryProtocolMessage message;

    /** The active pixels, and the optical-dark ranges among them. */
    protected PixelRange active;

    protected PixelRange[] odc = new PixelRange[0];

    /** The optical-dark pixels of the last spectrum. */
    protected double[] darkarray = new double[0];

    /** The time stamp of the last spectrum, as the device counts it. */
    protected long timeStamp;

    public NextGenUSB() throws IOException {
        strayLightQuery = 0x183101;
    }

    /** Commands and replies on 0x01 and 0x81; the second pair, 0x02 and 0x82, for triggers. */
    public void setEndpoints() {
        super.setEndpoints();
        dataOutEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT_2, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN_2, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Reads the integration time limits, the pixel ranges and the converter maximum; the first
     * query the device does not answer ends the opening with an IOException.
     */
    protected void selfDescribe() throws IOException {
        integrationTimeMinimum = queryInt(0x110001, "Failed to read min. integration time");
        integrationTimeMaximum = queryInt(0x110002, "Failed to read max. integration time");
        integrationTimeIncrement = queryInt(0x110003, "Failed to read step integration time");
        integrationTimeBase = 1;

        PixelRange[] ranges = queryPixelRanges(0x110221, "Failed to read active pixels");
        active = ranges[0];
        numberOfCCDPixels = active.getPixels();
        odc = queryPixelRanges(0x110222, "Failed to read optical dark pixels");
        numberOfDarkCCDPixels = 0;
        for (PixelRange range : odc) {
            numberOfDarkCCDPixels += range.getPixels();
        }
        byte[] data = queryDevice(0x101010, new byte[] { 0 });
        if (null == data || data.length < 2) {
            throw new IOException("Failed to read max. adc");
        }
        maxIntensity = ByteRoutines.makeWord(data[1], data[0]) & 0xFFFF;
    }

    /** @return the 32-bit little-endian answer to the query */
    protected int queryInt(int messageType, String failure) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { 0 });
        if (null == data || data.length < 4) {
            throw new IOException(failure);
        }
        return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
    }

    /** Each range is 8 bytes: the first and last pixel, 32-bit little-endian each. */
    protected PixelRange[] queryPixelRanges(int messageType, String failure) throws IOException {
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

    /**
     * Registers the features of every such spectrometer; autonulling records the device's
     * settings as it is made, and only a device that reports its charge level has a battery. The
     * hardware trigger and the network settings are the Blaze's.
     */
    protected void initFeatures(USBInterface usb) throws IOException {
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl_Blaze(this, usb));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_Blaze(this, usb));
        featureMap.put(ExternalTriggerDelayImpl.class, new ExternalTriggerDelayImpl_Blaze(this, usb));
        featureMap.put(GPIOImpl.class, new GPIOImpl_Blaze(this, usb));
        featureMap.put(IrradianceCalibrationFactorImpl.class, new IrradianceCalibrationFactorImpl_Blaze(this, usb));
        AutoNullImpl_Blaze autoNull = new AutoNullImpl_Blaze(this, usb);
        featureMap.put(AutoNullImpl.class, autoNull);
        autoNull.recordSettings();
        autonulling = autoNull;
        featureMap.put(DataBufferImpl.class, new DataBufferImpl_Blaze(this, usb));
        featureMap.put(I2CBusImpl.class, new I2CBusImpl_Blaze(this, usb));
        featureMap.put(SPIBusImpl.class, new SPIBusImpl_Blaze(this, usb));
        featureMap.put(OceanSPIImpl.class, new OceanSPIImpl(this, usb));
        featureMap.put(ThroughputImpl.class, new ThroughputImpl(this, usb, getNumberOfCCDPixels()));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl_OBP(this, usb));
        BatteryImpl battery = new BatteryImpl(this, usb);
        if (battery.hasBattery()) {
            featureMap.put(BatteryImpl.class, battery);
        }
        if (this instanceof BlazeUSB) {
            BlazeUSB blaze = (BlazeUSB) this;
            BlazeTriggerMode[] modes = { new BlazeTriggerMode(BlazeTriggerMode.BLAZE_TRIGGER_MODE_NORMAL),
                    new BlazeTriggerMode(BlazeTriggerMode.BLAZE_TRIGGER_MODE_LEVEL),
                    new BlazeTriggerMode(BlazeTriggerMode.BLAZE_TRIGGER_MODE_SYNC),
                    new BlazeTriggerMode(BlazeTriggerMode.BLAZE_TRIGGER_MODE_EDGE) };
            featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImpl_Blaze(blaze, usb, modes));
            featureMap.put(NetworkConfigureImpl.class, new NetworkConfigureImpl_Blaze(usb, blaze));
        }
    }

    // ------------------------------------------------------------------ bench and detector

    public byte[] readDetectorSerialNumber() throws IOException {
        return queryDevice(0x1B0700, null);
    }

    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        command(0x1B0710, sn, "Failed to set detector serial number.");
    }

    /** @return the slit width in microns, 16-bit little-endian; null when not answered */
    public Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0200, null);
        if (null == data || data.length < 2) {
            return null;
        }
        return Integer.valueOf(ByteRoutines.makeWord(data[1], data[0]) & 0xFFFF);
    }

    public void writeSlitWidthMicrons(short microns) throws IOException {
        command(0x1B0210, new byte[] { (byte) microns, (byte) (microns >> 8) }, "Failed to set slit width.");
    }

    public byte[] readFilter() throws IOException {
        return queryDevice(0x1B0500, null);
    }

    public void writeFilter(byte[] filter) throws IOException {
        command(0x1B0510, filter, "Failed to set filter.");
    }

    public byte[] readGrating() throws IOException {
        return queryDevice(0x1B0400, null);
    }

    public void writeGrating(byte[] grating) throws IOException {
        command(0x1B0410, grating, "Failed to set grating.");
    }

    // ------------------------------------------------------------------ acquisition

    /** Requests a spectrum, reads its message and formats the message's data. */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        byte[] data;
        synchronized (in) {
            synchronized (out) {
                sendRequest(REQUEST_SPECTRUM, null);
                message = readMessage();
                data = message.getData();
            }
        }
        return formatData(data, spectrum);
    }

    /**
     * Sends a command asking for an acknowledgement and reads it; endpoint number 2 selects the
     * second endpoint pair, any other number the first.
     *
     * @return true when the device acknowledged the command
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {
        if (2 != endPointNumber) {
            return sendCommandToDevice(messageType, payload);
        }
        byte[] stream = requestBytes(messageType, payload, true);
        byte[] reply = new byte[MAX_PACKET_SIZE];
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint2, stream, stream.length);
                usb.bulkIn(lowSpeedInEndPoint2, reply, reply.length);
            }
        }
        try {
            OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(reply);
            return response.getMessageType() == messageType && !response.isNackFlagSet();
        } catch (IllegalArgumentException e) {
            throw new IOException("Failed to send command.", e);
        }
    }
}
