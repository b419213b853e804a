package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Implements a command whose response is a string
 */
public class FaulhaberCommandStringResponse
    extends FaulhaberCommandBase
{

    /**
     * Initializes a command for the given serial port
     *
     * @param serPort The serial port to be used to send the command
     */
    public FaulhaberCommandStringResponse(UniRS232 serPort)
        throws IOException
    {
        super(serPort);

        // This re-applies the default timeout only if the port is already open. Otherwise the
        // value set by the base constructor stands.
        setSerialPort(serPort);

        commandName = getCommandNameFromBundle(this);

        in = new byte[1000];
    }

    /**
     * Get a string response
     * Note that this expects the serial port to have a string and does not
     * check for any returns.   It returns the bytes it received, trimmed.
     *
     * @param maxLength The maximum anticipated length of the response
     * @param waitTimeout The maximum length of time to wait for the response
     */
    public String getStringResponse(int maxLength, int waitTimeout)
        throws IOException
    {
        int bytesRead;

        // The buffer grows to maxLength when needed and is never shrunk.
        if ((null == in) || (in.length < maxLength)) {
            this.in = new byte[(int)maxLength ];
        }

        if (waitTimeout != lastReadTimeout) {
            lastReadTimeout = waitTimeout;
            serialPort.setReadTimeout(lastReadTimeout);
        }

        // At most maxLength bytes are read, so a longer reply is cut off.
        bytesRead = serialPort.read(in, maxLength);

        // A timeout with no data returns an empty string, whereas the integer reply throws in this
        // case.
        if (bytesRead == 0) {
            return (new String(""));
        } else {
            // Decoded as ASCII. trim() strips the trailing CR LF along with any leading or
            // trailing spaces.
            return (new String(in, 0, bytesRead, "US-ASCII")).trim();
        }
    }

    /**
     * Gets a string response given a specified length and default timeout
     *
     * @param maxLength The maximum anticipated length of the response
     *
     */
    public String getStringResponse(int maxLength)
        throws IOException {
        return getStringResponse(maxLength, defaultReadTimeout);
    }

    /**
     * Sends a command and get the string response
     *
     * @param node The device node to which the command should be sent
     * @param maxLength The maximum anticipated length of the response
     */
    public String sendCommandStringResponse(Node node, int maxLength)
        throws IOException {

        if (node != null) {
            commandBuffer = node.toString() + commandBase + commandParameter + "\r";
            sendCommand(commandBuffer);
            // Uses the default read timeout, not lastReadTimeout.
            return getStringResponse(maxLength);
        } else {
            throw new NullPointerException("Device node was null");
        }
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetStringResponse,(II)Ljava/lang/String;\ngetStringResponse,(I)Ljava/lang/String;\nsendCommandStringResponse,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)Ljava/lang/String;\n";
}
