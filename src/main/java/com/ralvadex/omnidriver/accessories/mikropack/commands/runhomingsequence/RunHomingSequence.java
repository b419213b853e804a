package com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Use GOHOSEQ command to move shuttle to the open position and then to the programmed homing position. The shuttle is
 * moved until a mechanical endstop is detected. The hall detector is then used to find either the negative edge or mid
 * point of the card (signal HI/LO).Once the hall sensor/card reference point is determined then the negative offset
 * value, EO, will be used. Once this last position is achieved, the shuttle is closed and parameter E1 defined non zero
 * open position will be reached. The motion profile and speed of the first open motion will be the same values as
 * G.GO_OPEN_* parameters but the second motion to the new 0 position of EO and the final opening to E1 value will use
 * G.HI_-motion parameters.</p>
 * <p>
 * From Mikropack documentation:
 * </p>
 * <p>
 * This command can also be used with nodes_idents that are for disabled serial ports, switch 1 position 6 is OFF. This
 * is a very powerful feature that allows the command to move through MVol commands. Move commands following GOHOME will
 * move at the MVol settings of the current node_id being used and position counters will be for the moving node only.
 * This means that if a multi-node command follows it will require it's own homing sequence prior to moving. The 0,0 MVO
 * command will act as an un-synchronized, individual node home sequence.
 * </p>
 *
 */
public interface RunHomingSequence
{
    /**
     * <p>
     * Sends the homing sequence command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void runHomingSequence(Node node) throws IOException;
}
