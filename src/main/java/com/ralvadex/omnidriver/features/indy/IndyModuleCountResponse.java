/*
 * Parses a dispatch-protocol reply of message type 5000 that carries the number of modules as a
 * 32-bit value in the first four payload bytes. The no-argument constructor leaves the count at 0.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

public class IndyModuleCountResponse extends DispatchProtocolMessage {

    protected int numberOfModules = 0;

    public IndyModuleCountResponse() {
        super();
    }

    public IndyModuleCountResponse(byte[] message) {
        super(message);
        // A wrong type or a payload under four bytes throws IllegalArgumentException rather than
        // leaving a zero count.
        if (messageType != 5000L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length<4) throw new IllegalArgumentException("Payload too short.");

        // The four bytes go to makeDWord in reverse order, payload[3] first; payload bytes after
        // index 3 are ignored.
        numberOfModules = ByteRoutines.makeDWord(payload[3], payload[2], payload[1], payload[0]);
    }
   
    public int getNumberOfModules() {
        return numberOfModules;
    }

    public String toString() {
        String retval = super.toString();
        retval += "\nModule count: "+numberOfModules;
        return retval;
    }

    private static String __extern__=
        "__extern__\n"+
        "<init>,()V\n"+
        "<init>,([B)V\n"+
        "getNumberOfModules,()I\n"+
        "toString,()Ljava/lang/String;\n";
}
