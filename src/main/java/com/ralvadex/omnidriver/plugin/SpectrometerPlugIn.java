package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

/**
 * An accessory plugged into a spectrometer, known by the identifier that the spectrometer
 * reports for it. The plug-in provider of the spectrometer creates it.
 */
public abstract class SpectrometerPlugIn {

    /** Identifier of the USB-ISS. */
    public static final int USB_ISS_ID = 0x01;

    /** Identifier of the USB-LS450. */
    public static final int USB_LS450_ID = 0x02;

    /** Identifier of the USB-ISS-UV/VIS. */
    public static final int USB_ISS_UV_ID = 0x03;

    /** Identifier of the Flame's VIS/NIR light source. */
    public static final int FLAME_DA_VN_ID = 0x04;

    /** The spectrometer the plug-in is attached to. */
    protected USBSpectrometer spectrometer;

    /** The identifier that the spectrometer reports for the plug-in. */
    protected int plugInID;

    public SpectrometerPlugIn(final USBSpectrometer spectrometer, final int plugInID) {
        this.spectrometer = spectrometer;
        this.plugInID = plugInID;
    }

    /**
     * @return a firmware version as a number, major * 10000 + minor * 100 + build, the numbering
     *         of the spectrometer's getFirmwareVersionNumber
     */
    protected static int makeVersion(final int major, final int minor, final int build) {
        return major * 10000 + minor * 100 + build;
    }

    public USBSpectrometer getSpectrometer() {
        return spectrometer;
    }

    public int getPlugInID() {
        return plugInID;
    }

    /** @return the name of the plug-in: its class name without the package */
    public String getName() {
        return getClass().getSimpleName();
    }

    /** @return the features of the plug-in; never null */
    public abstract GUIProvider[] getGUIFeatures();

    @Override
    public String toString() {
        return getName();
    }
}
