/*
 * Declares the position query for the motor at a given node.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetPosition {
    public int getPosition(Node address) throws IOException;
}
