package com.ralvadex.omnidriver.features.pluginprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.Flame_DA_VN;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.plugin.USB_ISS;
import com.ralvadex.omnidriver.plugin.USB_ISS_UV;
import com.ralvadex.omnidriver.plugin.USB_LS450;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the plug-ins attached to a spectrometer: the spectrometer reports the identifier of the
 * plug-in on each of its connectors (0 for none), and each known identifier becomes its plug-in
 * object. A plug-in that refuses the spectrometer (its firmware rule) is left out. The plug-ins
 * are found once, on the first call of getPlugIns, and kept.
 */
public class PlugInProviderImpl extends USBFeature {

    protected static final byte CMD_QUERY_PLUGINS = 0x70;

    /** Number of identifiers in the reply: one per connector. */
    protected static final int NUMBER_OF_CONNECTORS = 8;

    protected USBSpectrometer spectrometer;

    private SpectrometerPlugIn[] plugIns;

    public PlugInProviderImpl(USBInterface usbInt, USBSpectrometer spectrometer) {
        super(usbInt);
        this.spectrometer = spectrometer;
    }

    /** @return the plug-ins attached to the spectrometer; never null */
    public synchronized SpectrometerPlugIn[] getPlugIns() throws IOException {
        if (plugIns == null) {
            plugIns = detectPlugIns();
        }
        return plugIns;
    }

    /** @return the identifiers that the spectrometer reports, one per connector */
    protected byte[] queryPlugInIDs() throws IOException {
        byte[] ids = new byte[NUMBER_OF_CONNECTORS];
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_QUERY_PLUGINS;
                usb.bulkOut(spectrometer.getEndpoint(0), out, 1);
                usb.bulkIn(spectrometer.getEndpoint(3), in, NUMBER_OF_CONNECTORS);
                System.arraycopy(in, 0, ids, 0, NUMBER_OF_CONNECTORS);
            }
        }
        return ids;
    }

    protected SpectrometerPlugIn[] detectPlugIns() throws IOException {
        List<SpectrometerPlugIn> found = new ArrayList<SpectrometerPlugIn>();
        for (byte id : queryPlugInIDs()) {
            try {
                switch (id) {
                case 0:
                    break;
                case SpectrometerPlugIn.USB_ISS_ID:
                    found.add(new USB_ISS(spectrometer, usb));
                    break;
                case SpectrometerPlugIn.USB_LS450_ID:
                    found.add(new USB_LS450(spectrometer, usb));
                    break;
                case SpectrometerPlugIn.USB_ISS_UV_ID:
                    USB_ISS_UV issUV = new USB_ISS_UV(spectrometer, usb);
                    issUV.initialize();
                    found.add(issUV);
                    break;
                case SpectrometerPlugIn.FLAME_DA_VN_ID:
                    Flame_DA_VN visNir = new Flame_DA_VN(spectrometer, usb);
                    visNir.initialize();
                    found.add(visNir);
                    break;
                default:
                    logger.warning("Unknown plug-in 0x" + Integer.toHexString(id & 0xFF) + " on "
                            + spectrometer.getName());
                }
            } catch (UnsupportedOperationException e) {
                logger.warning("Plug-in 0x" + Integer.toHexString(id & 0xFF) + " refused by "
                        + spectrometer.getName() + ": " + e.getMessage());
            }
        }
        return found.toArray(new SpectrometerPlugIn[found.size()]);
    }
}
