/*
 * Sends the EEPSAV command to one Mikropack node over the UniRS232 port. The constructor hands the
 * port to FaulhaberCommandOnly and fixes commandBase, and saveToEEPROM forwards the node to the
 * inherited sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SaveToEEPROMImpl extends FaulhaberCommandOnly implements SaveToEEPROMGUIProvider
{

    /**
     * <p>Constructor for SaveToEEPROMImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public SaveToEEPROMImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Comes after super(serPort), so this token replaces any commandBase value set during
        // superclass construction.
        commandBase = new String("EEPSAV");
    }

    /**
     * {@inheritDoc}
     */
    public void saveToEEPROM(Node node) throws IOException {
        // No value or reply is handled here, and an IOException reaches the caller unchanged.
        sendCommandOnly( node );
    }

    /**
     * JVM descriptors for the UniRS232 constructor and saveToEEPROM(Node), one per line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsaveToEEPROM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
