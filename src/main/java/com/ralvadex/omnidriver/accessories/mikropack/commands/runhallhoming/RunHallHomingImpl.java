/*
 * Sends the GOHIX command to one Mikropack node via the UniRS232 port. The only state this class
 * sets is commandBase, fixed in the constructor, and runHallHoming hands the node to the inherited
 * sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class RunHallHomingImpl extends FaulhaberCommandOnly implements RunHallHomingGUIProvider
{

    /**
     * <p>Constructor for RunHallHomingImpl.</p>
     *
     * @param serPort a {@link com.ralvadex.unirs232.UniRS232} object.
     */
    public RunHallHomingImpl(UniRS232 serPort) throws IOException{
        super(serPort);
        // Must follow super(serPort), which Java requires first, so it overrides any superclass
        // value of commandBase.
        commandBase = new String("GOHIX");
    }

    /**
     * {@inheritDoc}
     */
    public void runHallHoming(Node node) throws IOException{
        // The call returns as soon as the send does; nothing here waits for the homing cycle to
        // finish.
        sendCommandOnly( node );
    }

    /**
     * JVM descriptors for the UniRS232 constructor and runHallHoming(Node), one per line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nrunHallHoming,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
