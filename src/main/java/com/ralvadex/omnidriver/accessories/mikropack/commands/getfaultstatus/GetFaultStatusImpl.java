/*
 * Reads fault flags by sending GFS through the inherited string-response helper. Three of the four
 * flags are decoded from the first three reply characters, where '1' means true. The constructor
 * stores the command name in commandBase for later queries.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetFaultStatusImpl extends FaulhaberCommandStringResponse implements GetFaultStatusGUIProvider {
    public GetFaultStatusImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GFS");
    }

    private FaultStatus decodeStatus(String str) {
        FaultStatus faultStat = new FaultStatus();

        faultStat.overTemperature = str.charAt(0) == '1';
        faultStat.overCurrent     = str.charAt(1) == '1';
        // reserved is always false and is never read from the reply, so index 2 feeds overVoltage:
        // reply "101" gives overTemperature true, overCurrent false, overVoltage true. A reply
        // under three characters throws StringIndexOutOfBoundsException.
        faultStat.reserved        = false               ;
        faultStat.overVoltage     = str.charAt(2) == '1';

        return faultStat;
    }

    public FaultStatus getFaultStatus(Node nodeInPair) throws IOException {
        // Passes 6 as the helper's second argument; only three reply characters are decoded.
        String str = sendCommandStringResponse(nodeInPair, 6);

        return decodeStatus(str);
    }

    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getFaultStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getfaultstatus/GetFaultStatus$FaultStatus;\n"
        ;
}
