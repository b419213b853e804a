/*
 * Declares how to read a controller's homing status for one node: five boolean flags, each filled
 * by an implementation from one reply character, held in a nested value class.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetActualHomingStatus {
    // Homing status flags, one per character of the controller response
    public static class ActualHomingStatus {
        public boolean HA;
        public boolean HL;
        public boolean HN;
        public boolean HB;
        public boolean HD;
        
        /**
         * Joins the flags on one line as name:value pairs separated by two spaces, for example
         * "HA:true  HL:false  HN:false  HB:false  HD:true".
         */
        public String getString() {
            return new String(
                "HA:" + HA + "  " +
                "HL:" + HL + "  " +
                "HN:" + HN + "  " +
                "HB:" + HB + "  " +
                "HD:" + HD
            );
        }
    }

    ActualHomingStatus getActualHomingStatus(Node nodeInPair) throws IOException;
}
