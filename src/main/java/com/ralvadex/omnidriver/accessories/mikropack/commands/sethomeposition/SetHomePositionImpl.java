/*
 * Sends the HO command with no parameter to a chosen Node through the serial port given at
 * construction. The superclass does the sending; this class only fixes the command text.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetHomePositionImpl
  extends FaulhaberCommandOnly
  implements SetHomePositionGUIProvider
{
  private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetHomePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
  
  public SetHomePositionImpl(UniRS232 serPort)
    throws IOException
  {
    super(serPort);
    // Assigned after super(serPort) has taken the port, so every later send from this object uses
    // HO.
    this.commandBase = new String("HO");
  }
  
  public void setHomePosition(Node node)
    throws IOException
  {
    sendCommandOnly(node);
  }
}
