/*
 * Reads the maximum speed by sending GSP through the inherited integer-response helper and
 * returning its int. The constructor stores the command name in commandBase for later queries.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetMaximumSpeedImpl extends FaulhaberCommandIntegerResponse implements GetMaximumSpeedGUIProvider {
    public GetMaximumSpeedImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GSP");
    }

    public int getMaximumSpeed(Node nodeInPair) throws IOException {
        // No length argument is given; the inherited helper both sends the command and parses the
        // reply into an int.
        return sendCommandIntResponse(nodeInPair);
    }

    /**
     * Holds a header line, then the constructor and the query method with their JVM type
     * descriptors.
     */
    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getMaximumSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
        ;
}
