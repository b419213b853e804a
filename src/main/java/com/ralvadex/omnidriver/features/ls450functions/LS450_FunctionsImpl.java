package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.LS450Coefficients;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.Locale;

/**
 * The LS-450 functions, sent as command bytes through the spectrometer it is plugged into. The
 * LS-450 keeps its info slots in memory: saveInfo writes them to its EEPROM and loadInfo reads
 * them back. The subclasses set the endpoints of their spectrometer model.
 */
public abstract class LS450_FunctionsImpl extends USBFeature implements LS450_FunctionsGUIProvider {

    protected static final byte CMD_SET_LED_MODE = 0x71;

    protected static final byte CMD_QUERY_INFO = 0x74;

    protected static final byte CMD_WRITE_INFO = 0x75;

    protected static final byte CMD_SAVE_INFO = 0x76;

    protected static final byte CMD_LOAD_INFO = 0x77;

    /** Length of an info slot reply: command, slot and 15 characters. */
    protected static final int INFO_REPLY_LENGTH = 17;

    protected USBEndpointDescriptor dataOutEndPoint;

    protected USBEndpointDescriptor lowSpeedInEndPoint;

    protected SpectrometerPlugIn plugin;

    /** The coefficients last loaded from the LS-450 or set. */
    protected LS450Coefficients ls450Coefficients = new LS450Coefficients();

    protected String featurePath = "ls450functions.LS450_FunctionsPanel";

    public LS450_FunctionsImpl(USBInterface usbInt, SpectrometerPlugIn plugin) {
        super(usbInt);
        this.plugin = plugin;
    }

    public void setLEDMode(boolean b) throws IOException {
        synchronized (out) {
            out[0] = CMD_SET_LED_MODE;
            out[1] = (byte) (b ? 1 : 0);
            usb.bulkOut(dataOutEndPoint, out, 2);
        }
        logger.fine(plugin + " LED mode " + b);
    }

    public LS450Coefficients getLS450Coefficients() {
        return ls450Coefficients;
    }

    public void setLS450Coefficients(LS450Coefficients ls450Coeff) {
        ls450Coefficients = ls450Coeff;
    }

    /** Reads an info slot of the LS-450: its characters up to the first NUL. */
    public String getLS450Info(int mode) throws IOException {
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_QUERY_INFO;
                out[1] = (byte) mode;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, INFO_REPLY_LENGTH);
                StringBuilder str = new StringBuilder();
                for (int i = 2; i < INFO_REPLY_LENGTH && in[i] != 0; i++) {
                    str.append((char) in[i]);
                }
                return str.toString();
            }
        }
    }

    /** Writes an info slot of the LS-450; characters past the fifteenth are dropped. */
    public void setLS450Info(int mode, String info) throws IOException {
        synchronized (out) {
            out[0] = CMD_WRITE_INFO;
            out[1] = (byte) mode;
            for (int i = 0; i < INFO_REPLY_LENGTH - 2; i++) {
                out[i + 2] = (i < info.length()) ? (byte) info.charAt(i) : 0;
            }
            usb.bulkOut(dataOutEndPoint, out, INFO_REPLY_LENGTH);
        }
    }

    /** Writes every coefficient to its info slot and keeps them as the current coefficients. */
    public void setAllLS450Info(LS450Coefficients ls450Coeff) throws IOException {
        for (int slot = 0; slot < LS450Coefficients.NUMBER_OF_SLOTS; slot++) {
            setLS450Info(slot, formatInfo(ls450Coeff.getSlot(slot)));
        }
        ls450Coefficients = ls450Coeff;
    }

    /** Formats a coefficient to fit an info slot, rounding it and keeping its exponent. */
    private static String formatInfo(double value) {
        String text = Double.toString(value);
        String style = (text.indexOf('E') < 0) ? "f" : "E";
        for (int digits = INFO_REPLY_LENGTH - 3; text.length() > INFO_REPLY_LENGTH - 2; digits--) {
            text = String.format(Locale.US, "%." + digits + style, value);
        }
        return text;
    }

    /** @return the coefficients read from the info slots */
    public LS450Coefficients getAllLS450Info() throws IOException {
        LS450Coefficients coefficients = new LS450Coefficients();
        for (int slot = 0; slot < LS450Coefficients.NUMBER_OF_SLOTS; slot++) {
            coefficients.setSlot(slot, Double.parseDouble(getLS450Info(slot).trim()));
        }
        return coefficients;
    }

    /** Reads the info slots back from the EEPROM of the LS-450. */
    public void loadInfo() throws IOException {
        synchronized (out) {
            out[0] = CMD_LOAD_INFO;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    /** Writes the info slots to the EEPROM of the LS-450. */
    public void saveInfo() throws IOException {
        synchronized (out) {
            out[0] = CMD_SAVE_INFO;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    /** Reads the info slots from the EEPROM and keeps their coefficients. */
    public void loadLS450CoefficientsFromEEPROM() throws IOException {
        loadInfo();
        ls450Coefficients = getAllLS450Info();
    }

    public double[] getO2ProbeCalibrationCoefficients() {
        return ls450Coefficients.getO2ProbeCalibrationCoefficients();
    }

    public void setO2ProbeCalibrationCoefficients(double[] coeff) {
        ls450Coefficients.setO2ProbeCalibrationCoefficients(coeff);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
