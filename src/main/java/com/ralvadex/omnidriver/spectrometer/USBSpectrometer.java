package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A spectrometer on the USB bus, speaking the command-byte protocol: one command byte and its
 * parameters on the data-out endpoint, replies on the low-speed in endpoint, spectra on the
 * high-speed in endpoint. Models with another protocol override the calls that differ.
 */
public abstract class USBSpectrometer extends Spectrometer {

    public static final int VENDOR_ID = 0x2457;

    protected static final byte CMD_INITIALIZE = 0x01;
    protected static final byte CMD_SET_INTEGRATION_TIME = 0x02;
    protected static final byte CMD_SET_STROBE_ENABLE = 0x03;
    protected static final byte CMD_QUERY_INFO = 0x05;
    protected static final byte CMD_WRITE_INFO = 0x06;
    protected static final byte CMD_REQUEST_SPECTRUM = 0x09;
    protected static final byte CMD_SET_TRIGGER_MODE = 0x0A;
    protected static final byte CMD_QUERY_STATUS = (byte) 0xFE;

    /** The key that the API wrapper passes to the saturation setters after its licence check. */
    protected static final String SATURATION_KEY = "wpT379hLw";

    /** Length of an info slot reply: command, slot and 15 characters. */
    protected static final int INFO_REPLY_LENGTH = 17;

    protected USBInterface usb;

    protected byte[] in;

    protected byte[] out;

    protected int vendorID = VENDOR_ID;

    protected int productID;

    protected USBEndpointDescriptor dataOutEndPoint;

    protected USBEndpointDescriptor dataOutEndPoint2;

    protected USBEndpointDescriptor highSpeedInEndPoint;

    protected USBEndpointDescriptor highSpeedInEndPoint1;

    protected USBEndpointDescriptor highSpeedInEndPoint2;

    protected USBEndpointDescriptor lowSpeedInEndPoint;

    protected USBEndpointDescriptor lowSpeedInEndPoint2;

    /** Devices claimed per model class when the model keeps no scoreboard of its own. */
    private static final Map<Class<?>, Spectrometer[]> scoreboards = new HashMap<Class<?>, Spectrometer[]>();

    public USBSpectrometer() throws IOException {
        this(false);
    }

    public USBSpectrometer(boolean fWinNative) throws IOException {
        usb = new USBImpl(fWinNative);
        in = usb.getInputBuffer();
        out = usb.getOutputBuffer();
    }

    public int getProductID() {
        return productID;
    }

    /**
     * Endpoints of the command-byte family: commands out on 0x01, replies in on 0x81, spectra
     * in on 0x82 (and 0x86).
     */
    public void setEndpoints() {
        dataOutEndPoint = endpoint(0x01);
        lowSpeedInEndPoint = endpoint(0x81);
        highSpeedInEndPoint1 = endpoint(0x82);
        highSpeedInEndPoint2 = endpoint(0x86);
        highSpeedInEndPoint = highSpeedInEndPoint1;
    }

    /** @return a bulk endpoint descriptor at the address */
    protected static USBEndpointDescriptor endpoint(int address) {
        return new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) address, (byte) 0x02,
                (short) 512, (byte) 0x00);
    }

    /**
     * @param endPoint 0 data out, 1 and 2 high-speed in, 3 low-speed in
     */
    public USBEndpointDescriptor getEndpoint(int endPoint) throws IllegalArgumentException {
        switch (endPoint) {
        case 0:
            return dataOutEndPoint;
        case 1:
            return highSpeedInEndPoint1;
        case 2:
            return highSpeedInEndPoint2;
        case 3:
            return lowSpeedInEndPoint;
        default:
            throw new IllegalArgumentException("End Point number invalid.");
        }
    }

    // ------------------------------------------------------------------ opening

    /** @return the devices of this model claimed by index */
    protected Spectrometer[] getScoreboard() {
        synchronized (scoreboards) {
            Spectrometer[] scoreboard = scoreboards.get(getClass());
            if (scoreboard == null) {
                scoreboard = new Spectrometer[64];
                scoreboards.put(getClass(), scoreboard);
            }
            return scoreboard;
        }
    }

    /**
     * Opens the first device of this model whose index no instance has claimed and that can still
     * be opened, and claims it: a model's own openSpectrometer need not call this class's.
     */
    public void openNextUnclaimedUSB() throws IOException {
        Spectrometer[] scoreboard = getScoreboard();
        synchronized (scoreboard) {
            for (int i = 0; i < scoreboard.length; i++) {
                if (scoreboard[i] == null) {
                    try {
                        openSpectrometer(i);
                    } catch (IOException e) {
                        continue;
                    }
                    scoreboard[i] = this;
                    return;
                }
            }
        }
        throw new IOException("No unclaimed " + getName() + " found.");
    }

    /**
     * Claims the index; the model then opens its device at it.
     */
    public void openSpectrometer(int index) throws IOException {
        deviceIndex = index;
        getScoreboard()[index] = this;
    }

    public void closeSpectrometer() throws IOException {
        Spectrometer[] scoreboard = getScoreboard();
        if (deviceIndex >= 0 && deviceIndex < scoreboard.length && scoreboard[deviceIndex] == this) {
            scoreboard[deviceIndex] = null;
        }
        usb.closeDevice();
    }

    /** Sends the initialize command. */
    public void initialize() throws IOException {
        synchronized (out) {
            out[0] = CMD_INITIALIZE;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    // ------------------------------------------------------------------ identity

    /**
     * Reads the firmware string ("MODEL major.minor.build") from the product string descriptor
     * and keeps its version as a number, major * 10000 + minor * 100 + build.
     */
    public String getFirmwareVersion() throws IOException {
        firmwareVersion = usb.getUSBStringDescriptor(2);
        firmwareVersionNumber = parseVersionNumber(firmwareVersion);
        return firmwareVersion;
    }

    /** @return the number of the last "major.minor.build" word of the string; 0 when there is none */
    public static int parseVersionNumber(String firmware) {
        String[] words = firmware.trim().split(" ");
        String[] parts = words[words.length - 1].split("\\.");
        int number = 0;
        int[] weights = { 10000, 100, 1 };
        try {
            for (int i = 0; i < parts.length && i < 3; i++) {
                number += Integer.parseInt(parts[i]) * weights[i];
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return number;
    }

    public String getSerialNumber() throws IOException {
        return getInfo(0);
    }

    /** Reads an info slot: its characters up to the first NUL. */
    public String getInfo(int slot) throws IOException {
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_QUERY_INFO;
                out[1] = (byte) slot;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, INFO_REPLY_LENGTH);
                StringBuilder str = new StringBuilder();
                for (int i = 2; i < INFO_REPLY_LENGTH && in[i] != 0; i++) {
                    str.append((char) in[i]);
                }
                return str.toString();
            }
        }
    }

    /** @return the characters of an info slot as bytes */
    public byte[] getInfoBytes(int slot) throws IOException {
        return getInfo(slot).getBytes("US-ASCII");
    }

    /** Writes an info slot from its bytes. */
    public void setInfoBytes(int slot, byte[] bytes) throws IOException {
        setInfo(slot, new String(bytes, "US-ASCII"));
    }

    /** Writes an info slot; characters past the fifteenth are dropped. */
    public void setInfo(int slot, String str) throws IOException {
        synchronized (out) {
            out[0] = CMD_WRITE_INFO;
            out[1] = (byte) slot;
            for (int i = 0; i < INFO_REPLY_LENGTH - 2; i++) {
                out[i + 2] = (i < str.length()) ? (byte) str.charAt(i) : 0;
            }
            usb.bulkOut(dataOutEndPoint, out, INFO_REPLY_LENGTH);
        }
    }

    /** @return the 16 status bytes of the device */
    public byte[] getStatusArray() throws IOException {
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_QUERY_STATUS;
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, in, 16);
                byte[] status = new byte[16];
                System.arraycopy(in, 0, status, 0, 16);
                return status;
            }
        }
    }

    /**
     * Reads the status block: pixel count, integration time, lamp, trigger and USB speed.
     *
     * @throws IOException when the model reports no status block
     */
    public SpectrometerStatus getStatus() throws IOException {
        byte[] sb = getStatusArray();
        if (sb.length < 16) {
            throw new IOException(getName() + " reports no status");
        }
        SpectrometerStatus status = new SpectrometerStatus();
        status.numPixels = ByteRoutines.makeWord(sb[1], sb[0]);
        status.integrationTime = ByteRoutines.makeDWord(sb[5], sb[4], sb[3], sb[2]);
        status.lampEnabled = sb[6] != 0;
        status.externalTriggerMode = sb[7];
        status.takingScan = sb[8] != 0;
        status.numPacketsInSpectra = sb[9];
        status.powerDownFlag = sb[10];
        status.packetCount = sb[11];
        status.usbSpeed = (sb[14] == (byte) 0x80) ? 480 : 12;
        return status;
    }

    // ------------------------------------------------------------------ acquisition

    /** Sends the time in counts of integrationTimeBase, little-endian. */
    protected void sendIntegrationTime(int usec) throws IOException {
        int counts = usec / integrationTimeBase;
        synchronized (out) {
            out[0] = CMD_SET_INTEGRATION_TIME;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
            out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(counts));
            out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(counts));
            usb.bulkOut(dataOutEndPoint, out, 5);
        }
    }

    public void setStrobeEnable(boolean strobeEnable) throws IOException {
        synchronized (out) {
            out[0] = CMD_SET_STROBE_ENABLE;
            out[1] = (byte) (strobeEnable ? 1 : 0);
            out[2] = 0;
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
        strobeOn = strobeEnable;
    }

    public void setExternalTriggerMode(int mode) throws IOException {
        synchronized (out) {
            out[0] = CMD_SET_TRIGGER_MODE;
            out[1] = ByteRoutines.getLowByte(mode);
            out[2] = ByteRoutines.getHighByte(mode);
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }

    /**
     * Requests a spectrum, reads it and formats it into the buffer.
     */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        if (rawData == null || rawData.length < pipeSize) {
            rawData = new byte[pipeSize];
        }
        requestSpectrum();
        readSpectrum();
        return formatData(rawData, spectrum);
    }

    /** Asks the device for one spectrum. */
    protected void requestSpectrum() throws IOException {
        synchronized (out) {
            out[0] = CMD_REQUEST_SPECTRUM;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    protected void readSpectrum() throws IOException {
        readSpectrum(rawData);
    }

    /** Reads one spectrum transfer of pipeSize bytes from the high-speed endpoint. */
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (data) {
            usb.bulkIn(highSpeedInEndPoint1, data, pipeSize);
        }
    }
}
