/*
 * Reads the controller status by sending GAST through the inherited string-response helper. The
 * first four reply characters are turned into the four flags, where '1' means true and any other
 * character means false. The constructor stores the command name in commandBase for later queries.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetActualStatusImpl extends FaulhaberCommandStringResponse implements GetActualStatusGUIProvider {
    public GetActualStatusImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        commandBase = new String("GAST");
    }

    /**
     * Maps reply characters 0 to 3 onto the flags in field order: "0110" sets limitSwitch3High and
     * clockwiseRotationWithPositiveValues. No length check is made, so a reply shorter than four
     * characters, even an empty one, throws StringIndexOutOfBoundsException.
     */
    private ActualStatus decodeStatus(String str) {
        ActualStatus actualStatus = new ActualStatus();
        actualStatus.limitSwitch2High = str.charAt(0) == '1';
        actualStatus.limitSwitch3High = str.charAt(1) == '1';
        actualStatus.clockwiseRotationWithPositiveValues = str.charAt(2) == '1';
        actualStatus.homingActive = str.charAt(3) == '1';
        return actualStatus;
    }

    public ActualStatus getActualStatus(Node nodeInPair) throws IOException {
        // Passes 7 as the helper's second argument; only four characters of the reply are used.
        String str = sendCommandStringResponse(nodeInPair, 7);

        return decodeStatus(str);
    }

    private static String __extern__ =
        "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getActualStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualstatus/GetActualStatus$ActualStatus;\n"
        ;
}
