/*
 * Reads and writes the analog front end over the binary protocol. Each method sends one message
 * type through the OceanBinaryProtocolProvider given to the constructor and decodes the reply
 * bytes. Queries carry no data and the offset write carries four bytes. An absent or short reply,
 * or a refused command, becomes an IOException. All device traffic here goes through device; the
 * USBInterface is only handed to USBFeature.
 */
package com.ralvadex.omnidriver.features.dac;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Analog front end of a spectrometer that speaks the binary protocol. Counts travel as 32-bit
 * little-endian integers; a constraint reply holds the minimum and maximum counts (32-bit) and
 * the minimum and maximum volts (32-bit floats), little-endian, in that order.
 */
public class AnalogDacImpl extends USBFeature implements AnalogDac
{
    /**
     * Message types sent through device; SET_OFFSET_COUNT is the only one that carries data, the
     * others are queries.
     */
    protected static final int GET_OFFSET_COUNT = 0x00D00000;
    protected static final int SET_OFFSET_COUNT = 0x00D00010;
    protected static final int GET_OFFSET_CONSTRAINTS = 0x00D00001;
    protected static final int GET_REFERENCE_COUNT = 0x00D00100;
    protected static final int GET_REFERENCE_CONSTRAINTS = 0x00D00101;

    /**
     * Carries every command and query of this feature and is held for its whole life.
     */
    protected OceanBinaryProtocolProvider device;

    public AnalogDacImpl(OceanBinaryProtocolProvider device, USBInterface usbInt)
    {
        super(usbInt);
        this.device = device;
    }

    public int getOffsetCount() throws IOException
    {
        return readInt(GET_OFFSET_COUNT, "offset count");
    }

    public void setOffsetCount(int counts) throws IOException
    {
        // Packs counts into four little-endian bytes; for example 300 (0x12C) becomes 2C 01 00 00.
        byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(counts).array();
        // A false return from sendCommandToDevice is turned into an IOException, so callers see
        // the same failure type as the reads.
        if (!device.sendCommandToDevice(SET_OFFSET_COUNT, data))
        {
            throw new IOException("Failed to set offset count.");
        }
    }

    public OffsetConstraints getOffsetConstraints() throws IOException
    {
        ByteBuffer reply = readConstraints(GET_OFFSET_CONSTRAINTS, "offset constraints");
        // Values are read at absolute offsets 0, 4, 8 and 12, so any bytes past the first 16 are
        // ignored.
        return new OffsetConstraints(reply.getInt(0), reply.getInt(4), reply.getFloat(8), reply.getFloat(12));
    }

    public int getReferenceCount() throws IOException
    {
        return readInt(GET_REFERENCE_COUNT, "reference count");
    }

    public ReferenceConstraints getReferenceConstraints() throws IOException
    {
        ByteBuffer reply = readConstraints(GET_REFERENCE_CONSTRAINTS, "reference constraints");
        return new ReferenceConstraints(reply.getInt(0), reply.getInt(4), reply.getFloat(8), reply.getFloat(12));
    }

    private int readInt(int messageType, String what) throws IOException
    {
        // Null data because a query carries nothing.
        byte[] result = device.queryDevice(messageType, null);
        // A reply that is null or shorter than four bytes is a failure; a longer reply is accepted
        // and only its first four bytes are used.
        if (result == null || result.length < 4)
        {
            throw new IOException("Failed to get " + what + ".");
        }
        // Bytes are passed highest index first, to match the little-endian order in which counts
        // travel.
        return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
    }

    /**
     * Shared by both constraint reads. It requires the 16 bytes that the four values take.
     * ByteBuffer.wrap does not copy, so the returned buffer reads the reply array itself.
     */
    private ByteBuffer readConstraints(int messageType, String what) throws IOException
    {
        byte[] result = device.queryDevice(messageType, null);
        if (result == null || result.length < 16)
        {
            throw new IOException("Failed to get " + what + ".");
        }
        return ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN);
    }
}
