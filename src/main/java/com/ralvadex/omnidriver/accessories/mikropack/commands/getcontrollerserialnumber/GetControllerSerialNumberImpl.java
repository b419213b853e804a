/*
 * Returns the controller's serial number as the raw reply string to GSER, read through the
 * inherited string-response helper, with no parsing.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetControllerSerialNumberImpl extends FaulhaberCommandStringResponse implements GetControllerSerialNumberGUIProvider {
    public GetControllerSerialNumberImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GSER");
    }

    public String getControllerSerialNumber(Node nodeInPair) throws IOException {
        // Passes 20 as the helper's second argument and returns its string unchanged, so callers
        // get whatever characters the helper yields.
        return sendCommandStringResponse(nodeInPair, 20);
    }

    /**
     * Holds a header line, then the constructor and the query method with their JVM type
     * descriptors.
     */
    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getControllerSerialNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
        ;
}
