package com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetCurrentActualVelocity {
    /**
     * Reads the velocity the motor at the given node is running at now.
     */
    int getCurrentActualVelocity(Node nodeInPair) throws IOException;
}
