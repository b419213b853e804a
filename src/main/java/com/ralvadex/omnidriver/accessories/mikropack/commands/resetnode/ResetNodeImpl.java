/*
 * Sends the RESET command to a single Mikropack node through the given serial port. Only
 * commandBase is set here; resetNode adds no value of its own and leaves the sending to the
 * inherited sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class ResetNodeImpl extends FaulhaberCommandOnly implements ResetNodeGUIProvider
{

    /**
     * <p>Constructor for ResetNodeImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public ResetNodeImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Assigned once at construction, after the superclass has taken the port, so an instance
        // is tied to this token.
        commandBase = new String("RESET");
    }

    /**
     * {@inheritDoc}
     */
    public void resetNode(Node node) throws IOException {
        // Any IOException from the send reaches the caller unchanged, since nothing is caught
        // here.
        sendCommandOnly( node );
    }

    /**
     * JVM descriptors of the UniRS232 constructor and of resetNode(Node), one entry per line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nresetNode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
