package com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Use to save current settings and parameters (EO, E1, PO, etc.) to EEPROM. These settings will be in effect at next power on.</p>
 *
 */
public interface SaveToEEPROM 
{
    /**
     * <p>
     * Sends the save to EEPROM command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void saveToEEPROM(Node node) throws IOException;
}
