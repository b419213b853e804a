package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Implements a command that has no meaningful response.
 */
public class FaulhaberCommandOnly
    extends FaulhaberCommandBase
{
    /**
     * Initializes a command for the given serial port
     *
     * @param serPort The serial port to be used to send the command
     */
    public FaulhaberCommandOnly(UniRS232 serPort)
       throws IOException {

        super(serPort);
        // The bundle key is derived from the runtime subclass name, as in the other command types.
        commandName = getCommandNameFromBundle(this);
        in = new byte[25];
    }

    /**
     * Sends the command only.  Note that this sleeps for the post-command
     * delay time to give the device time to react.   If the actual command
     * creates a return value anyway (execution errors, etc), it may be bound
     * to the next command sent.  If that is a concern, you should check and
     * flush all pending input before sending a command.
     *
     * @param node The device node to send the command to
     * @exception IOException If there is an I/O problem
     */
    public void sendCommandOnly(Node node)
       throws IOException
    {
        if (node != null) {
            commandBuffer = node.toString() + commandBase + commandParameter + "\r";
            // No reply is read. Any reply stays pending until the next send, which flushes input
            // before writing.
            sendCommand(commandBuffer);
        } else {
            throw new NullPointerException("Device node was null");
        }
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsendCommandOnly,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
