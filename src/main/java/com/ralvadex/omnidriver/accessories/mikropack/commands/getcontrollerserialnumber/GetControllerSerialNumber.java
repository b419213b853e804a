package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetControllerSerialNumber {
    /**
     * Reads the serial number of the controller at the given node as text.
     */
    String getControllerSerialNumber(Node nodeInPair) throws IOException;
}
