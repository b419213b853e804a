/*
 * Sends the GOHOSEQ command to one Mikropack node through the UniRS232 port. The constructor
 * passes the port to FaulhaberCommandOnly and sets the inherited commandBase, and
 * runHomingSequence only forwards the node to sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class RunHomingSequenceImpl extends FaulhaberCommandOnly implements RunHomingSequenceGUIProvider
{

    /**
     * <p>Constructor for RunHomingSequenceImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public RunHomingSequenceImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Set after super(serPort), so it replaces any commandBase value the superclass
        // constructor gave.
        commandBase = new String("GOHOSEQ");
    }

    /**
     * {@inheritDoc}
     */
    public void runHomingSequence(Node node) throws IOException {
        // No reply is awaited here, and any IOException from the send propagates to the caller.
        sendCommandOnly( node );
    }

    /**
     * Lists JVM descriptors for the constructor and runHomingSequence(Node), one per line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nrunHomingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
