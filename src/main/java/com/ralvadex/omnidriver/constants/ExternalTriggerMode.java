package com.ralvadex.omnidriver.constants;

/**
 * An external trigger mode of a spectrometer: the mode number sent to the device and its name.
 */
public class ExternalTriggerMode {

    public static final int TRIGGER_MODE_NORMAL = 0;
    public static final int TRIGGER_MODE_SOFTWARE = 1;
    public static final int TRIGGER_MODE_SYNCHRONIZATION = 2;
    public static final int TRIGGER_MODE_HARDWARE = 3;

    private final int mode;

    public ExternalTriggerMode(int mode) {
        this.mode = mode;
    }

    /** @return the mode number sent to the device */
    public int getExternalTriggerMode() {
        return mode;
    }

    public String toString() {
        switch (mode) {
        case TRIGGER_MODE_NORMAL:
            return "Normal";
        case TRIGGER_MODE_SOFTWARE:
            return "Software";
        case TRIGGER_MODE_SYNCHRONIZATION:
            return "External Synchronization";
        case TRIGGER_MODE_HARDWARE:
            return "External Hardware";
        default:
            return "Unknown";
        }
    }
}
