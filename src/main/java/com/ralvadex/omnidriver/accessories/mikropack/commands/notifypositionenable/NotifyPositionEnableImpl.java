/*
 * Sends the NP command to one Mikropack node over a UniRS232 serial port. The constructor hands
 * the port to FaulhaberCommandOnly and fixes the inherited commandBase to NP, and
 * notifyPositionEnable only passes the node on to the inherited sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class NotifyPositionEnableImpl extends FaulhaberCommandOnly implements NotifyPositionEnableGUIProvider
{

    /**
     * <p>Constructor for NotifyPositionEnableImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public NotifyPositionEnableImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Set after super(serPort) returns, so it replaces any commandBase value left by the
        // superclass constructor.
        commandBase = new String("NP");
    }

    /**
     * {@inheritDoc}
     */
    public void notifyPositionEnable(Node node) throws IOException {
        sendCommandOnly( node );
    }

    /**
     * Lists, in JVM descriptor form, the constructor taking a UniRS232 and the method taking a
     * Node, one per line after a header line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nnotifyPositionEnable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
