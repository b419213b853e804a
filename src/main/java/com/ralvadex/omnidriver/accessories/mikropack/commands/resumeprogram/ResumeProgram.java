package com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Use to issue the RS232 character Control-Q (0x11) and cancel the effect of STOP. A programmed motion will also be started if the program is under tick or program mode- verify motion was enabled 3A&nbsp; before a program mode motion is started.</p>
 *
 */
public interface ResumeProgram 
{
    /**
     * <p>
     * Sends the resume command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void resumeProgram(Node node) throws IOException;
}
