package com.ralvadex.omnidriver.interfaces;

import java.io.IOException;

/**
 * A device that speaks the binary protocol: queries that return data and commands that the device
 * acknowledges.
 */
public interface OceanBinaryProtocolProvider {

    /**
     * Sends a query and reads its reply.
     *
     * @param messageType the message type to send
     * @param payload the data to send with the message, or null
     * @return the data of the reply, or null when the reply is of another type or not
     *         acknowledged
     */
    byte[] queryDevice(int messageType, byte[] payload) throws IOException;

    /**
     * Sends a command and reads its acknowledgement.
     *
     * @return true when the device acknowledged the command
     */
    boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException;
}
