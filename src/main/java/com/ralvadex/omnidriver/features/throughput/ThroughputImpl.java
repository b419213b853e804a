package com.ralvadex.omnidriver.features.throughput;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.BinaryProtocolSpectrometer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fast acquisition of a Blaze-family spectrometer, in the message types that its spectra and data
 * buffer use. Values travel as 32-bit little-endian integers, the buffer switch as one byte. A
 * spectrum request with a count is answered, without an acknowledgement, by one message that holds
 * the spectra one after the other, each a block of METADATA_LENGTH metadata bytes followed by two
 * bytes (little-endian) per pixel; requests may run ahead of the reading of their answers.
 */
public class ThroughputImpl extends USBFeature implements Throughput
{
    protected static final int SET_INTEGRATION_TIME = 0x00110010;
    protected static final int SET_BUFFER_ENABLE = 0x00100810;
    protected static final int CLEAR_BUFFER = 0x00100830;
    protected static final int SET_B2B_CAPACITY = 0x00110140;
    protected static final int REQUEST_SPECTRA_WITH_METADATA = 0x00100980;

    public static final int METADATA_LENGTH = 64;

    protected BinaryProtocolSpectrometer device;

    protected int numberOfPixels;

    // The device is not asked for these; they hold what was last sent, -1 before anything was.
    private int integration = -1;
    private int b2bCapacity = -1;
    private boolean bufferEnable = false;

    public ThroughputImpl(BinaryProtocolSpectrometer device, USBInterface usbInt, int numberOfPixels)
    {
        super(usbInt);
        this.device = device;
        this.numberOfPixels = numberOfPixels;
    }

    public void setIntegration(int microseconds) throws IOException
    {
        send(SET_INTEGRATION_TIME, microseconds, "integration time");
        integration = microseconds;
    }

    public int getIntegration()
    {
        return integration;
    }

    public void setBufferEnable(boolean enable) throws IOException
    {
        if (!device.sendCommandToDevice(SET_BUFFER_ENABLE, new byte[] { (byte) (enable ? 1 : 0) }))
        {
            throw new IOException("Failed to set buffer enable.");
        }
        bufferEnable = enable;
    }

    public boolean getBufferEnable()
    {
        return bufferEnable;
    }

    public void clearBuffer() throws IOException
    {
        if (!device.sendCommandToDevice(CLEAR_BUFFER, null))
        {
            throw new IOException("Failed to clear buffer.");
        }
    }

    public void setB2BCapacity(int capacity) throws IOException
    {
        send(SET_B2B_CAPACITY, capacity, "back-to-back capacity");
        b2bCapacity = capacity;
    }

    public int getB2BCapacity()
    {
        return b2bCapacity;
    }

    public void requestSpectrumWithMetaData(int count) throws IOException
    {
        device.sendRequest(REQUEST_SPECTRA_WITH_METADATA, intBytes(count));
    }

    public OBPSpectrum[] getSpectrumWithMetaData(int count) throws IOException
    {
        OceanBinaryProtocolMessage message;
        synchronized (in)
        {
            synchronized (out)
            {
                message = device.readMessage();
            }
        }
        if (message.getMessageType() != REQUEST_SPECTRA_WITH_METADATA || message.isNackFlagSet())
        {
            throw new IOException("Failed to read spectra.");
        }
        byte[] reply = message.getData();
        int recordLength = METADATA_LENGTH + 2 * numberOfPixels;
        int records = Math.min(count, reply.length / recordLength);
        OBPSpectrum[] spectra = new OBPSpectrum[records];
        for (int r = 0; r < records; r++)
        {
            int start = r * recordLength;
            byte[] metadata = new byte[METADATA_LENGTH];
            System.arraycopy(reply, start, metadata, 0, METADATA_LENGTH);
            int[] pixels = new int[numberOfPixels];
            for (int i = 0; i < numberOfPixels; i++)
            {
                int at = start + METADATA_LENGTH + 2 * i;
                pixels[i] = (reply[at] & 0xFF) | ((reply[at + 1] & 0xFF) << 8);
            }
            spectra[r] = new OBPSpectrum(metadata, pixels);
        }
        return spectra;
    }

    private void send(int messageType, int value, String what) throws IOException
    {
        if (!device.sendCommandToDevice(messageType, intBytes(value)))
        {
            throw new IOException("Failed to set " + what + ".");
        }
    }

    private static byte[] intBytes(int value)
    {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
