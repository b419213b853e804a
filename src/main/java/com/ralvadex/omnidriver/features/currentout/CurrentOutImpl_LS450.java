package com.ralvadex.omnidriver.features.currentout;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The 4-20 mA current output of an LS-450, a 12-bit DAC written through the spectrometer on the
 * data-out endpoint it is given. The DAC cannot be read back; the counts last written are kept.
 */
public class CurrentOutImpl_LS450 extends USBFeature implements CurrentOutGUIProvider {

    protected static final byte CMD_SET_DAC = 0x73;

    private static final int DAC_MINIMUM = 0;

    private static final int DAC_MAXIMUM = 4095;

    private static final int DAC_INCREMENT = 1;

    /** Output current at the DAC minimum, in milliamps. */
    private static final double MILLIAMPS_MINIMUM = 4.0;

    /** Output current at the DAC maximum, in milliamps. */
    private static final double MILLIAMPS_MAXIMUM = 20.0;

    protected USBEndpointDescriptor dataOutEndPoint;

    private Integer dacCounts = null;

    protected String featurePath = "currentout.CurrentOutPanel";

    public CurrentOutImpl_LS450(USBInterface usbInt, USBEndpointDescriptor dataOutEndPoint) {
        super(usbInt);
        this.dataOutEndPoint = dataOutEndPoint;
    }

    /** Sends the counts low byte first. */
    public void setDACCounts(int dacCounts) throws IOException {
        synchronized (out) {
            out[0] = CMD_SET_DAC;
            out[1] = ByteRoutines.getLowByte(dacCounts);
            out[2] = ByteRoutines.getHighByte(dacCounts);
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
        this.dacCounts = Integer.valueOf(dacCounts);
    }

    public Integer getDACCounts() {
        return dacCounts;
    }

    public double analogOutCountsToMilliamps(int counts) {
        return MILLIAMPS_MINIMUM + counts * (MILLIAMPS_MAXIMUM - MILLIAMPS_MINIMUM) / DAC_MAXIMUM;
    }

    public int getDACMinimum() {
        return DAC_MINIMUM;
    }

    public int getDACMaximum() {
        return DAC_MAXIMUM;
    }

    public int getDACIncrement() {
        return DAC_INCREMENT;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
