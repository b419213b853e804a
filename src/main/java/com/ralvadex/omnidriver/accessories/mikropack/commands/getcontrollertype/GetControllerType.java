package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetControllerType {
    /**
     * Reads the type of the controller at the given node as text.
     */
    String getControllerType(Node nodeInPair) throws IOException;
}
