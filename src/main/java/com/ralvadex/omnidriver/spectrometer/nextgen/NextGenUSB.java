package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_Blaze;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl_Blaze;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.blaze.BlazeTriggerMode;
import com.ralvadex.omnidriver.spectrometer.blaze.PixelRange;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeUSB;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base of the USB spectrometers that describe themselves in binary-protocol messages: the
 * integration time limits, the active and optical-dark pixel ranges and the converter's maximum
 * are read from the device when it opens. Spectra arrive as one message whose data is a metadata
 * block followed by the pixels; the model's formatData decodes it. Queries, commands and spectra
 * share one OUT and one IN endpoint, so every exchange holds the in and out locks, in that order.
 */
public abstract class NextGenUSB extends USBSpectrometer implements NextGenProtocol {

    protected static final short DATA_OUT = 0x01;
    protected static final short DATA_IN = (short) 0x81;
    protected static final short DATA_OUT_2 = 0x02;
    protected static final short DATA_IN_2 = (short) 0x82;
    protected static final short MAX_PACKET_SIZE = 64;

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
        super(false);
    }

    /** Commands and replies on 0x01 and 0x81; the second pair, 0x02 and 0x82, for triggers. */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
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
        maxIntensity = queryMaxIntensity();
    }

    /**
     * Registers the features; autonulling records the device's settings as it is made. The
     * hardware trigger and the network settings are the Blaze's.
     */
    protected void initFeatures(USBInterface usb) throws IOException {
        autonulling = NextGenProtocol.putFeatures(featureMap, this, usb);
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

    // ------------------------------------------------------------------ identity and info slots

    /** @return "major.minor" from the two firmware bytes, minor first; "" when not answered */
    public String getFirmwareVersion() throws IOException {
        String version = queryFirmwareVersion();
        firmwareVersion = version.isEmpty() ? firmwareVersion : version;
        return version;
    }

    public String getInfo(int slot) throws IOException {
        return OceanBinaryProtocolProvider.textUpToNul(getInfoBytes(slot));
    }

    /** The info slots of queryInfoBytes; the stray light is type 0x183101. */
    public byte[] getInfoBytes(int slot) throws IOException {
        return queryInfoBytes(slot, 0x183101);
    }

    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    public void setInfoBytes(int slot, byte[] bytes) throws IOException {
        writeInfoBytes(slot, bytes, 0x183111);
    }

    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    public void initialize() throws IOException {
    }

    // ------------------------------------------------------------------ acquisition

    /** Sends the time in microseconds, least significant byte first. */
    protected void sendIntegrationTime(int usec) throws IOException {
        commandIntegrationTime(usec / integrationTimeBase);
    }

    /** Switches the lamp output. */
    public void setStrobeEnable(boolean enable) throws IOException {
        commandLampEnable(enable);
        strobeOn = enable;
    }

    /** Requests a spectrum, reads its message and formats the message's data. */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        requestSpectrum();
        byte[] data;
        synchronized (in) {
            synchronized (out) {
                message = readMessage();
                data = message.getData();
            }
        }
        return formatData(data, spectrum);
    }

    /** Requests a spectrum; the device answers without an acknowledgement. */
    protected void requestSpectrum() throws IOException {
        byte[] stream = OceanBinaryProtocolProvider.requestBytes(REQUEST_SPECTRUM, null, false);
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
            }
        }
    }

    // ------------------------------------------------------------------ messages

    /** Sends the bytes of a message on the first endpoint pair. */
    public void write(byte[] stream) throws IOException {
        usb.bulkOut(dataOutEndPoint, stream, stream.length);
    }

    /**
     * Reads one message: its first 64 bytes, then the rest when it is longer.
     *
     * @throws IOException when the bytes are not a valid message
     */
    public OceanBinaryProtocolMessage readMessage() throws IOException {
        byte[] header = new byte[MAX_PACKET_SIZE];
        usb.bulkIn(lowSpeedInEndPoint, header, header.length);
        return NextGenProtocol.parseMessage(header, (full, offset, rest) -> {
            byte[] extended = new byte[rest];
            usb.bulkIn(lowSpeedInEndPoint, extended, rest);
            System.arraycopy(extended, 0, full, offset, rest);
        });
    }

    /**
     * Sends a query and reads its reply.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        byte[] stream = OceanBinaryProtocolProvider.requestBytes(messageType, payload, false);
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                response = readMessage();
            }
        }
        if (response.getMessageType() != messageType || response.isNackFlagSet()) {
            return null;
        }
        return response.getData();
    }

    /**
     * Sends a command asking for an acknowledgement and reads it; endpoint number 2 selects the
     * second endpoint pair, any other number the first.
     *
     * @return true when the device acknowledged the command
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {
        boolean second = 2 == endPointNumber;
        synchronized (in) {
            synchronized (out) {
                return OceanBinaryProtocolProvider.commandOverUSB(usb, second ? dataOutEndPoint2 : dataOutEndPoint,
                        second ? lowSpeedInEndPoint2 : lowSpeedInEndPoint, messageType, payload);
            }
        }
    }

    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        return sendCommandToDevice(messageType, payload, 1);
    }
}
