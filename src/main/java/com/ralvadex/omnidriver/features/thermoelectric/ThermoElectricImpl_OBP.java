/*
 * Drives the cooler through binary-protocol messages. Each write sends a message type with a small
 * payload and turns a false return from sendCommandToDevice into an IOException. Each read queries
 * with no payload and decodes the first four bytes of the reply as a little-endian float. The base
 * class has already clamped and rounded a set point before writeSetPoint sees it.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Thermo-electric cooling through binary-protocol messages; temperatures travel as little-endian
 * floats in degrees Celsius.
 */
public class ThermoElectricImpl_OBP extends ThermoElectricImpl {

    protected static final int GET_TEC_ENABLE = 0x420000;
    protected static final int GET_SET_POINT = 0x420001;
    protected static final int GET_TEMPERATURE = 0x420004;
    protected static final int SET_TEC_ENABLE = 0x420010;
    protected static final int SET_SET_POINT = 0x420030;

    protected OceanBinaryProtocolProvider device;

    public ThermoElectricImpl_OBP(OceanBinaryProtocolProvider device, USBInterface usbInt,
            double setPointMinimum, double setPointMaximum, double setPointIncrement) {
        super(usbInt, setPointMinimum, setPointMaximum, setPointIncrement);
        this.device = device;
    }

    protected void writeTECEnable(boolean enable) throws IOException {
        // The switch travels as a single byte, 1 for on and 0 for off.
        if (!device.sendCommandToDevice(SET_TEC_ENABLE, new byte[] { (byte) (enable ? 1 : 0) })) {
            throw new IOException("Failed to set TEC enable.");
        }
    }

    protected void writeSetPoint(double celsius) throws IOException {
        // The double is narrowed to a float, so -12.3 is sent as the nearest float, in four bytes
        // with the lowest first.
        byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) celsius).array();
        if (!device.sendCommandToDevice(SET_SET_POINT, data)) {
            throw new IOException("Failed to set TEC set point.");
        }
    }

    /** @throws IOException when the device has no detector temperature to report */
    public double getDetectorTemperatureCelsius() throws IOException {
        return readFloat(GET_TEMPERATURE, "Failed to read detector temperature.");
    }

    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        return readFloat(GET_SET_POINT, "Failed to read TEC set point.");
    }

    private double readFloat(int messageType, String failure) throws IOException {
        // Both temperature queries send no payload.
        byte[] data = device.queryDevice(messageType, null);
        // A null reply or one shorter than four bytes fails with the caller's message; any bytes
        // after the first four are ignored.
        if (null == data || data.length < 4) {
            throw new IOException(failure);
        }
        // The float is widened to double, so a set point read back may differ slightly from the
        // decimal value that was requested.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
