package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Used to enable or disable automatic feedback that the shuttle has reached mechanical endstop or homing target.</p>
 * <p>
 * From Mikropack documentation:
 * </p>
 * <p>
 * Use NP with binary bit value to select the position axes.
 * </p>
 * <p>
 * An enable value of 0-15 where 0= all disabled. An enable value range of 16-31 will wait for end point reached with no
 * response. Note- both GOHOME and GOHOIX will respond as appropriate (* when enabled)
 * </p>
 * <p>
 * Note: an enable value range of 32-63 includes all of the above and will also respond with a position report at the
 * decision point per the simple report command (DR)
 * </p>
 *
 */
public interface NotifyPositionEnable
{
    /**
     * <p>
     * Sends the notify position enable command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void notifyPositionEnable(Node node) throws IOException;
}
