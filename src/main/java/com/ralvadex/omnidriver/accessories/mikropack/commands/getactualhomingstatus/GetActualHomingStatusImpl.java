/*
 * Reads the homing status by sending the GAHS command through the inherited string-response
 * helper. Each of the first five reply characters is then decoded into one flag, where '1' means
 * true and any other character means false. The constructor stores the command name in the
 * inherited commandBase field, and each query reuses it.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetActualHomingStatusImpl extends FaulhaberCommandStringResponse implements GetActualHomingStatusGUIProvider {
    public GetActualHomingStatusImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GAHS");
    }

    private ActualHomingStatus decodeStatus(String str) {
        // An empty reply gives a status with all five flags false, the default for a new object. A
        // nonempty reply shorter than five characters throws StringIndexOutOfBoundsException.
        if (str.length() == 0) {
            return new ActualHomingStatus();
        }

        ActualHomingStatus stat = new ActualHomingStatus();

        // Character positions map to flags in field order, so a reply of "10011" sets HA, HB and
        // HD to true and HL and HN to false.
        stat.HA = str.charAt(0) == '1';
        stat.HL = str.charAt(1) == '1';
        stat.HN = str.charAt(2) == '1';
        stat.HB = str.charAt(3) == '1';
        stat.HD = str.charAt(4) == '1';

        return stat;
    }

    public ActualHomingStatus getActualHomingStatus(Node nodeInPair) throws IOException {
        // Passes 7 as the second argument to the inherited helper, but only the first five
        // characters of the reply are decoded.
        String str = sendCommandStringResponse(nodeInPair, 7);

        return decodeStatus(str);
    }

    /**
     * Holds a header line, then the constructor and the public method, each with its JVM type
     * descriptor, one per line.
     */
    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getActualHomingStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualhomingstatus/GetActualHomingStatus$ActualHomingStatus;\n"
        ;
}
