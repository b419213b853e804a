/*
 * Returns the controller type as the raw reply string to GTYP, read through the inherited
 * string-response helper, with no parsing or checks.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetControllerTypeImpl extends FaulhaberCommandStringResponse implements GetControllerTypeGUIProvider {
    public GetControllerTypeImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GTYP");
    }

    public String getControllerType(Node nodeInPair) throws IOException {
        // Passes 6 as the helper's second argument and returns the resulting string unchanged.
        return sendCommandStringResponse(nodeInPair, 6);
    }

    /**
     * Holds a header line, then the constructor and the query method with their JVM type
     * descriptors.
     */
    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getControllerType,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
        ;
}
