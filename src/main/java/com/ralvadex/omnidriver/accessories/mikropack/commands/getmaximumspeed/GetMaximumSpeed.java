/*
 * Declares a query that returns a controller's maximum speed for one node as an int.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetMaximumSpeed {
    int getMaximumSpeed(Node nodeInPair) throws IOException;
}
