/*
 * Sends the RESUME command to a single Mikropack node over the UniRS232 port. The constructor
 * passes the port to FaulhaberCommandOnly and sets commandBase, and resumeProgram forwards the
 * node to the inherited sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class ResumeProgramImpl extends FaulhaberCommandOnly implements ResumeProgramGUIProvider
{

    /**
     * <p>Constructor for ResumeProgramImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public ResumeProgramImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Follows super(serPort), so this token overrides whatever the superclass constructor may
        // have put in commandBase.
        commandBase = new String("RESUME");
    }

    /**
     * {@inheritDoc}
     */
    public void resumeProgram(Node node) throws IOException{
        // No reply is read and no argument is added here; an IOException goes straight to the
        // caller.
        sendCommandOnly( node );
    }

    /**
     * Holds JVM descriptors for the constructor and resumeProgram(Node), one per line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nresumeProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
