package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Implements a command which has a default return type of an integer
 */
public class FaulhaberCommandIntegerResponse
    extends FaulhaberCommandBase
{

    /**
     * Initializes a command for the given serial port
     *
     * @param serPort The serial port to be used to send the command
     */
    public FaulhaberCommandIntegerResponse(UniRS232 serPort)
        throws IOException
    {
        super(serPort);
        // Each concrete subclass needs its own COMMAND_ key in the bundle, or construction fails.
        commandName = getCommandNameFromBundle(this);
    }

    /**
     * Reads the response to a command which has an integer type.
     * The response must end with a carriage return and line feed.
     *
     * @param waitTimeout The maximum amount of time to wait for the data before giving up
     * @return The response
     * @exception IOException If there is an I/O problem
     */
    public int getIntResponse(int waitTimeout)
        throws IOException {

        int retval = 0;
        int bytesRead;

        // Guarantees room for maxIntegerLength (13) bytes before reading.
        if ((null == in) || (in.length < maxIntegerLength)) {
            this.in = new byte[maxIntegerLength];
        }

        // The port is reconfigured only when the timeout differs from the one last applied.
        if (waitTimeout != lastReadTimeout) {
            lastReadTimeout = waitTimeout;
            serialPort.setReadTimeout(lastReadTimeout);
        }

        // At most 13 bytes are read, so a longer reply is cut off and then fails the CR LF check
        // below.
        bytesRead = serialPort.read(in, maxIntegerLength);

        if (bytesRead == 0) {
            throw(new IOException("No Serial Data Present"));
        }

        // The reply must end in CR LF, which trim() removes. "-42\r\n" gives -42. Non-numeric text
        // throws an unchecked NumberFormatException, not an IOException.
        if (bytesRead >= 2 && in[bytesRead-2] == '\r' && in[bytesRead-1] == '\n') {
            retval = new Integer((new String(in, 0, bytesRead, "US-ASCII")).trim()).intValue();
        } else {
            throw(new IOException("Invalid return value"));
        }
        return retval;
    }

    /**
     * Gets an integer response with default timeout
     */
    public int getIntResponse()
        throws IOException {
        return getIntResponse(defaultReadTimeout);
    }

    /**
     * Sends a command and reads the response
     *
     * @param node The device node to which the command will be sent
     * @return The response from the target device
     * @exception IOException If there is an I/O problem
     */
    public int sendCommandIntResponse(Node node)
       throws IOException
    {
        if (node != null) {
            // The buffer is node text + base + parameter + CR. For example, X axis with base "POS"
            // gives "1POS\r".
            commandBuffer = node.toString() + commandBase + commandParameter + "\r";
            sendCommand(commandBuffer);
            return getIntResponse();
        } else {
            throw new NullPointerException("Device node was null");
        }
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetIntResponse,(I)I\ngetIntResponse,()I\nsendCommandIntResponse,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
