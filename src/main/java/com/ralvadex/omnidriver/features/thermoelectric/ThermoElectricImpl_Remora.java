package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Thermo-electric cooling of the spectrometer behind a Remora, in command bytes on the Remora's
 * data socket: 0x71 switches the cooler, 0x75 the fan, 0x73 sends the set point, 0x72 and 0x74
 * read the detector temperature and the set point, 0x76 saves the cooler state (QE65000 only).
 * Temperatures are signed 16-bit little-endian tenths of a degree Celsius.
 */
public class ThermoElectricImpl_Remora extends ThermoElectricImpl {

    protected static final byte TEC_ENABLE = 0x71;
    protected static final byte READ_TEMPERATURE = 0x72;
    protected static final byte SET_POINT = 0x73;
    protected static final byte READ_SET_POINT = 0x74;
    protected static final byte FAN_ENABLE = 0x75;
    protected static final byte SAVE_STATE = 0x76;

    /** The product that saves its cooler state. */
    protected static final int QE65000 = 4120;

    protected Socket dataSocket;

    protected int productID;

    public ThermoElectricImpl_Remora(USBInterface usbInt, Socket dataSocket, int productID) {
        super(usbInt, -40.0, 25.0, 0.1);
        this.dataSocket = dataSocket;
        this.productID = productID;
    }

    protected void writeTECEnable(boolean enable) throws IOException {
        send(TEC_ENABLE, enable ? 1 : 0, 1);
    }

    protected void writeSetPoint(double celsius) throws IOException {
        send(SET_POINT, (int) Math.round(celsius * 10), 2);
    }

    public void setFanEnable(boolean enable) throws IOException {
        send(FAN_ENABLE, enable ? 1 : 0, 1);
        fanEnable = Boolean.valueOf(enable);
    }

    public double getDetectorTemperatureCelsius() throws IOException {
        return readTenths(READ_TEMPERATURE);
    }

    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        return readTenths(READ_SET_POINT);
    }

    public boolean isSaveTECStateEnabled() {
        return QE65000 == productID;
    }

    public void saveTECState() throws IOException {
        if (!isSaveTECStateEnabled()) {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
        send(SAVE_STATE, 0, 0);
    }

    /** Writes the command byte and the value's lowest bytes, least significant first. */
    private void send(byte command, int value, int length) throws IOException {
        byte[] message = new byte[1 + length];
        message[0] = command;
        for (int i = 0; i < length; i++) {
            message[1 + i] = (byte) (value >> (8 * i));
        }
        exchange(message, 0);
    }

    private double readTenths(byte command) throws IOException {
        byte[] reply = exchange(new byte[] { command }, 2);
        return (short) ((reply[0] & 0xFF) | (reply[1] << 8)) / 10.0;
    }

    /**
     * Writes the message on the data socket and reads the reply.
     *
     * @return the reply, replyLength bytes
     */
    protected byte[] exchange(byte[] message, int replyLength) throws IOException {
        checkSocket();
        byte[] reply = new byte[replyLength];
        synchronized (dataSocket) {
            OutputStream output = dataSocket.getOutputStream();
            output.write(message);
            output.flush();
            new DataInputStream(dataSocket.getInputStream()).readFully(reply);
        }
        return reply;
    }

    private void checkSocket() throws IOException {
        if (dataSocket.isClosed() || !dataSocket.isConnected()) {
            throw new IOException("Cannot control the TEC when the socket is closed");
        }
    }
}
