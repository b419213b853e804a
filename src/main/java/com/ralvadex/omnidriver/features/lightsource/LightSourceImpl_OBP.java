/*
 * Drives built-in light sources through the binary-protocol device. Every request starts with a
 * module byte and a source byte. Getters send that two-byte selector and decode the reply. Setters
 * append the state or intensity to the selector and send it. A null or short reply, or a false
 * send result, becomes an IOException.
 */
package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Light sources through binary-protocol messages. Each message names the module and the source in
 * its first two bytes; the state is one byte, the intensity a little-endian float from 0.0 to 1.0.
 * A device that does not answer has no such source: the getters then throw IOException.
 */
public abstract class LightSourceImpl_OBP extends LightSourceImpl {

    protected static final int GET_ENABLE = 0x810021;
    protected static final int SET_ENABLE = 0x810031;
    protected static final int GET_INTENSITY = 0x810041;
    protected static final int SET_INTENSITY = 0x810051;

    protected OceanBinaryProtocolProvider device;

    public LightSourceImpl_OBP(OceanBinaryProtocolProvider device, USBInterface usbInt) {
        super(usbInt);
        this.device = device;
    }

    public void setLightSourceEnable(int moduleIndex, int lampIndex, boolean enable) throws IOException {
        // Indices are cast to bytes, so values above 255 wrap around. On the getter side, any
        // nonzero state byte reads back as enabled.
        byte[] data = { (byte) moduleIndex, (byte) lampIndex, (byte) (enable ? 1 : 0) };
        if (!device.sendCommandToDevice(SET_ENABLE, data)) {
            throw new IOException("Failed to set light source enable.");
        }
    }

    public boolean getLightSourceEnable(int moduleIndex, int lampIndex) throws IOException {
        byte[] data = device.queryDevice(GET_ENABLE, new byte[] { (byte) moduleIndex, (byte) lampIndex });
        if (null == data || data.length < 1) {
            throw new IOException("Failed to read light source enable.");
        }
        return data[0] != 0;
    }

    public void setLightSourceIntensity(int moduleIndex, int lampIndex, double intensity) throws IOException {
        // Six bytes: the selector in bytes 0-1, then the intensity as a little-endian float in
        // bytes 2-5. The value is not clamped to 0.0-1.0 here.
        byte[] data = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) moduleIndex)
                .put((byte) lampIndex).putFloat((float) intensity).array();
        if (!device.sendCommandToDevice(SET_INTENSITY, data)) {
            throw new IOException("Failed to set light source intensity.");
        }
    }

    public double getLightSourceIntensity(int moduleIndex, int lampIndex) throws IOException {
        byte[] data = device.queryDevice(GET_INTENSITY, new byte[] { (byte) moduleIndex, (byte) lampIndex });
        // The float needs four bytes. Any extra bytes in the reply are ignored, because only the
        // first float is read.
        if (null == data || data.length < 4) {
            throw new IOException("Failed to read light source intensity.");
        }
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
