package com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Use to set/reset a specific digital output bit. Settings will be remembered at next power on.</p>
 * <p>
 * From Mikropack documentation:
 * </p>
 * <p>
 * A user supplied program controlled SO can be modulated from its 50% ON state, by using a programmed delay. An initial
 * command string <i>index_pos</i>= 0 SO+32&nbsp; (for OUT5) to select the digital output OUT5. Set the desired delay
 * on time and off time values.
 * </p>
 * <p>
 * Follow with the index positions and motion vectoring commands needed for the application. The following is a typical
 * segment from a program, while starting at IP001-
 * </p>
 * <ul>
 * 	<li>1 <i>index_pos</i>= 0 SO+32&nbsp; !initializes digital output pin</li>
 * 	<li>2 <i>index_pos</i> =IP001 AC+3000 !set initial acceleration and velocity</li>
 * 	<li>3 <i>index_pos</i> SD+1000 GO_OPEN !set delay time to 1 second, add servo motor command</li>
 * 	<li>4 <i>index_pos</i>= WF_0000 GO_OPEN !add more motion commands with delays between- continue as needed</li>
 * 	<li>5 <i>index_pos</i>= SD+0 SO+0 !set delay to 0 and turn off OUT5</li>
 * </ul>
 *
 */
public interface SetDigitalOutput
{
    /**
     * <p>
     * Sends the set digital output command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void setDigitalOutput(Node node) throws IOException;
}
