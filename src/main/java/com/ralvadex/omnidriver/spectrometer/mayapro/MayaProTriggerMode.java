/*
 * Gives the external trigger mode values 0 to 3 display names, and names any other value
 * "Unknown".
 */
package com.ralvadex.omnidriver.spectrometer.mayapro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * Text names for the four trigger modes 0 to 3 of the MayaPro family from firmware 3 on.
 */
public class MayaProTriggerMode extends ExternalTriggerMode {

    public static final int MAYAPRO_TRIGGER_MODE_NORMAL = 0;
    public static final int MAYAPRO_TRIGGER_MODE_LEVEL = 1;
    public static final int MAYAPRO_TRIGGER_MODE_SYNC = 2;
    public static final int MAYAPRO_TRIGGER_MODE_EDGE = 3;

    public MayaProTriggerMode(int mode) {
        super(mode);
    }

    public String toString() {
        // The name is chosen from the mode value held by ExternalTriggerMode.
        switch (getExternalTriggerMode()) {
        case MAYAPRO_TRIGGER_MODE_NORMAL:
            return "Normal";
        case MAYAPRO_TRIGGER_MODE_LEVEL:
            return "H/W Level";
        case MAYAPRO_TRIGGER_MODE_SYNC:
            return "External Sync";
        case MAYAPRO_TRIGGER_MODE_EDGE:
            return "H/W Edge";
        // Every value outside 0 to 3, negatives included, ends here, so toString never returns
        // null.
        default:
            return "Unknown";
        }
    }
}
