/*
 * Declares one call that sends the home-position command to a Node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetHomePosition
{
  void setHomePosition(Node node)
    throws IOException;
}
