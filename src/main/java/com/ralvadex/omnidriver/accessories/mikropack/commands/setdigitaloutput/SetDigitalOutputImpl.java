/*
 * Sends the SO command to one Mikropack node over the UniRS232 port. The constructor passes the
 * port to FaulhaberCommandOnly and sets the inherited commandBase, and setDigitalOutput forwards
 * only the node to sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetDigitalOutputImpl extends FaulhaberCommandOnly implements SetDigitalOutputGUIProvider
{

    /**
     * <p>Constructor for SetDigitalOutputImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public SetDigitalOutputImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Set after super(serPort), so this token overrides any commandBase value left by the
        // superclass constructor.
        commandBase = new String("SO");
    }

    /**
     * {@inheritDoc}
     */
    public void setDigitalOutput(Node node) throws IOException {
        // Only the node is passed; this method supplies no bit value of its own, and an
        // IOException propagates to the caller.
        sendCommandOnly( node );
    }

    /**
     * Holds JVM descriptors for the constructor and setDigitalOutput(Node), one per line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
