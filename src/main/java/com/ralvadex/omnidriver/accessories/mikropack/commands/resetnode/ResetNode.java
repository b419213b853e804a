package com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Use to reset a specific node_ident.&nbsp; Same as issuing RS232 CTRL Z (0x1A) command.&nbsp; Note, use cautiously as this will cause serial board to momentarily enter BOOT mode before access is restored.</p>
 *
 */
public interface ResetNode {
    /**
     * <p>
     * Sends the reset command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void resetNode(Node node) throws IOException;
}
