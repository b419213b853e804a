/*
 * Reads the current actual velocity by sending GN through the inherited integer-response helper
 * and returning the int it produces.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetCurrentActualVelocityImpl extends FaulhaberCommandIntegerResponse implements GetCurrentActualVelocityGUIProvider {
    public GetCurrentActualVelocityImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GN");
    }

    public int getCurrentActualVelocity(Node nodeInPair) throws IOException {
        // Unlike the string commands, no length argument is given; the inherited helper parses the
        // reply into an int.
        return sendCommandIntResponse(nodeInPair);
    }

    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getCurrentActualVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
        ;
}
