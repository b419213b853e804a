/*
 * Declares how to read a controller's fault flags for one node, returned as four boolean fields in
 * a nested value class.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetFaultStatus {
    public static class FaultStatus {
        public boolean overTemperature;
        public boolean overCurrent;
        public boolean reserved;
        public boolean overVoltage;
        /**
         * Writes each flag as "name: value" on its own line, with a newline after the last one
         * too.
         */
        public String toString() {
            return new String(
                "overTemperature: " + overTemperature + "\n"
                + "overCurrent: " + overCurrent + "\n"
                + "reserved: " + reserved + "\n"
                + "overVoltage: " + overVoltage + "\n"
                );
        }
    }
    FaultStatus getFaultStatus(Node nodeInPair) throws IOException;
}
