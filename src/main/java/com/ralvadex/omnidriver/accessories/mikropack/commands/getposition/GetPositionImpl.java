/*
 * Answers the position query by sending "POS" to the addressed node and returning the integer from
 * the inherited sendCommandIntResponse. Any IOException from that exchange goes straight to the
 * caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetPositionImpl extends FaulhaberCommandIntegerResponse
        implements GetPositionGUIProvider
{
    public GetPositionImpl(UniRS232 serPort)
            throws IOException
    {
        super(serPort);
        // Set once the superclass constructor has returned; this text is the only thing that sets
        // this class apart from its sibling queries.
        commandBase = new String("POS");
    }

    public int getPosition(Node address) throws IOException {
        return sendCommandIntResponse(address);
    }
}
