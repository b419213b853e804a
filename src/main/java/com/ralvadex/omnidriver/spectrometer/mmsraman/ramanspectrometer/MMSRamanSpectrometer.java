package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base of the MMS Raman spectrometers: their endpoints and the packet in which every command of
 * the family travels.
 *
 * A command packet is a header followed by any bulk data: the opcode at byte 0, the length of the
 * whole packet at 1 to 4 (little-endian), the schema of the packet at 5 and the command's fields
 * from 6. Bulk data (a calibration, a firmware image) follows the header, which is then 64 bytes
 * long; the length counts both.
 *
 * The reply starts with a 64-byte header of the same form, with a status byte at 6 (1 for
 * success) and the reply's fields from 7; bulk data (an exposure image, a reconstruction, a
 * calibration) follows from byte 64, up to the length given at 1 to 4.
 */
public abstract class MMSRamanSpectrometer extends USBSpectrometer {

    /** Length of a reply header; bulk data starts here. */
    protected static final int HEADER_LENGTH = 64;

    /** Length of a command with no fields: opcode, length and schema. */
    protected static final int COMMAND_LENGTH = 6;

    public MMSRamanSpectrometer() throws IOException {
        super();
        // The channels are made once the lasers are known (openSpectrometer); until then there
        // are none, and a laser's wavelength updates no channel.
        channels = null;
    }

    /**
     * Commands go out on endpoint 1, exposure data comes in on endpoint 2 and replies on
     * endpoint 3.
     */
    public void setEndpoints() {
        dataOutEndPoint = endpoint(0x01);
        highSpeedInEndPoint = endpoint(0x82);
        highSpeedInEndPoint1 = highSpeedInEndPoint;
        lowSpeedInEndPoint = endpoint(0x83);
    }

    /**
     * @param endPoint the endpoint number: 1 commands out, 2 exposure data in, 3 replies in
     */
    public USBEndpointDescriptor getEndpoint(int endPoint) throws IllegalArgumentException {
        switch (endPoint) {
        case 1:
            return dataOutEndPoint;
        case 2:
            return highSpeedInEndPoint;
        case 3:
            return lowSpeedInEndPoint;
        default:
            throw new IllegalArgumentException("End Point number invalid.");
        }
    }

    /**
     * Sends a command with no fields, in schema 1.
     * @return the input buffer holding the reply
     */
    public byte[] process(byte command) throws IOException {
        return process(command, COMMAND_LENGTH);
    }

    /**
     * Sends a command whose fields the caller has put in out[6] up to out[length - 1], in
     * schema 1.
     * @return the input buffer holding the reply
     */
    public byte[] process(byte command, int length) throws IOException {
        return process(command, length, (byte) 1, (byte) 1);
    }

    /**
     * Sends a command with no fields in schemaOut and expects its reply in schemaIn.
     * @return the input buffer holding the reply
     */
    public byte[] process(byte command, byte schemaOut, byte schemaIn) throws IOException {
        return process(command, COMMAND_LENGTH, schemaOut, schemaIn);
    }

    /**
     * Sends a command of the length (fields in out[6] and on) and reads its reply from the
     * reply endpoint.
     * @return the input buffer holding the reply
     */
    public byte[] process(byte command, int length, byte schemaOut, byte schemaIn) throws IOException {
        return process(command, length, null, schemaOut, schemaIn, lowSpeedInEndPoint, dataOutEndPoint);
    }

    /**
     * Sends a command whose data follows the header taken from out: the packet is length bytes
     * long, the last data.length of them the data.
     * @return the input buffer holding the reply
     */
    public byte[] process(byte command, int length, byte[] data, byte schemaOut, byte schemaIn)
            throws IOException {
        return process(command, length, data, schemaOut, schemaIn, lowSpeedInEndPoint, dataOutEndPoint);
    }

    /**
     * Sends a command of the length on outEndPoint and reads its reply from inEndPoint.
     * @return the input buffer holding the reply
     */
    public byte[] process(byte command, int length, byte schemaOut, byte schemaIn,
            USBEndpointDescriptor inEndPoint, USBEndpointDescriptor outEndPoint) throws IOException {
        return process(command, length, null, schemaOut, schemaIn, inEndPoint, outEndPoint);
    }

    /**
     * Fills the header in out, sends it (followed by the data, if any) and reads the reply into
     * in, growing the input buffer when the reply's bulk data does not fit. The reply must answer
     * this command in schemaIn and report success.
     */
    private byte[] process(byte command, int length, byte[] data, byte schemaOut, byte schemaIn,
            USBEndpointDescriptor inEndPoint, USBEndpointDescriptor outEndPoint) throws IOException {
        synchronized (in) {
            synchronized (out) {
                out[0] = command;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(length));
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(length));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(length));
                out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(length));
                out[5] = schemaOut;
                if (data == null) {
                    usb.bulkOut(outEndPoint, out, length);
                } else {
                    int headerLength = length - data.length;
                    byte[] packet = new byte[length];
                    System.arraycopy(out, 0, packet, 0, headerLength);
                    System.arraycopy(data, 0, packet, headerLength, data.length);
                    usb.bulkOut(outEndPoint, packet, length);
                }

                usb.bulkIn(inEndPoint, in, HEADER_LENGTH);
                int replyLength = ByteRoutines.makeDWordLE(in[1], in[2], in[3], in[4]);
                if (replyLength > HEADER_LENGTH) {
                    byte[] bulk = new byte[replyLength - HEADER_LENGTH];
                    usb.bulkIn(inEndPoint, bulk, bulk.length);
                    if (in.length < replyLength) {
                        byte[] header = new byte[HEADER_LENGTH];
                        System.arraycopy(in, 0, header, 0, HEADER_LENGTH);
                        usb.increaseInputBufferSize(replyLength);
                        in = usb.getInputBuffer();
                        System.arraycopy(header, 0, in, 0, HEADER_LENGTH);
                    }
                    System.arraycopy(bulk, 0, in, HEADER_LENGTH, bulk.length);
                }
                if (in[0] != command) {
                    throw new IOException("Reply to command 0x" + Integer.toHexString(in[0] & 0xFF)
                            + " received for command 0x" + Integer.toHexString(command & 0xFF) + ".");
                }
                if (in[5] != schemaIn) {
                    throw new IOException("Reply to command 0x" + Integer.toHexString(command & 0xFF)
                            + " is in schema " + in[5] + ", expected " + schemaIn + ".");
                }
                if (in[6] != 1) {
                    throw new IOException("Command 0x" + Integer.toHexString(command & 0xFF)
                            + " failed on the spectrometer.");
                }
                return in;
            }
        }
    }

    /**
     * @return whether the exception reports a transfer that timed out
     */
    protected boolean determineWhetherTimeoutOccurred(IOException exception) {
        String message = exception.getMessage();
        if (message == null) {
            return false;
        }
        message = message.toLowerCase();
        return message.contains("timed out") || message.contains("timeout");
    }

    /**
     * Public here, as the features of the family read strings from their replies.
     */
    public String trimTrailingNulls(String str) {
        return super.trimTrailingNulls(str);
    }

    /** Closes the spectrometer. */
    public void close() throws IOException {
        closeSpectrometer();
    }
}
