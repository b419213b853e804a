package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * The fixed description of one Indy module. Payload: byte 0 module index, bytes 1 to 5 the
 * numbers of GPIO lines, voltage inputs, voltage outputs, 4-20 mA inputs and 4-20 mA outputs,
 * bytes 8-23 the serial number in ASCII, padded with zeros.
 */
public class IndyFixedInfoResponse extends DispatchProtocolMessage {

    protected int moduleIndex;
    protected int numberOfGPIO;
    protected int numberOfVoltageIn;
    protected int numberOfVoltageOut;
    protected int numberOfCurrentIn;
    protected int numberOfCurrentOut;
    protected byte[] serialNumber;

    /**
     * Accepts only message type 5001 with a payload of at least 24 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public IndyFixedInfoResponse(byte[] message) {
        super(message);
        if (messageType != 5001L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 24) throw new IllegalArgumentException("Payload too short.");

        moduleIndex = payload[0] & 0xFF;
        numberOfGPIO = payload[1] & 0xFF;
        numberOfVoltageIn = payload[2] & 0xFF;
        numberOfVoltageOut = payload[3] & 0xFF;
        numberOfCurrentIn = payload[4] & 0xFF;
        numberOfCurrentOut = payload[5] & 0xFF;
        int length = 0;
        while (length < 16 && payload[8 + length] != 0) {
            length++;
        }
        serialNumber = new byte[length];
        System.arraycopy(payload, 8, serialNumber, 0, length);
    }

    public int getModuleIndex() {
        return moduleIndex;
    }

    public int getNumberOfGPIO() {
        return numberOfGPIO;
    }

    public int getNumberOfVoltageIn() {
        return numberOfVoltageIn;
    }

    public int getNumberOfVoltageOut() {
        return numberOfVoltageOut;
    }

    public int getNumberOfCurrentIn() {
        return numberOfCurrentIn;
    }

    public int getNumberOfCurrentOut() {
        return numberOfCurrentOut;
    }

    /** @return the serial number bytes up to the first zero */
    public byte[] getSerialNumber() {
        return serialNumber;
    }
}
