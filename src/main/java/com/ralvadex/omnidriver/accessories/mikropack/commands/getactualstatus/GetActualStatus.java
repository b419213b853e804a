/*
 * Declares how to read a controller's status for one node, returned as four boolean flags in a
 * nested value class that an implementation fills from the reply characters.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetActualStatus {
    public static class ActualStatus {
        public boolean limitSwitch2High;
        public boolean limitSwitch3High;
        public boolean clockwiseRotationWithPositiveValues;
        public boolean homingActive;
        /**
         * Writes each flag as "name: value" on its own line, with a newline after the last one as
         * well.
         */
        public String toString() {
            return new String(
                "limitSwitch2High: " + limitSwitch2High + "\n"
                + "limitSwitch3High: " + limitSwitch3High + "\n"
                + "clockwiseRotationWithPositiveValues: " + clockwiseRotationWithPositiveValues + "\n"
                + "homingActive: " + homingActive + "\n"
                );
        }
    }
    ActualStatus getActualStatus(Node nodeInPair) throws IOException;
    
}
