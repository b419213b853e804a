package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;

import java.io.IOException;

/**
 * Thermo-electric cooling of a NIRQuest on USB: the command bytes that a Remora passes on to the
 * NIRQuest behind it, sent on the spectrometer's command endpoints. The saturation level is the
 * one the NIRQuest keeps in its info slot.
 */
public class ThermoElectricImpl_NIRQuest extends ThermoElectricImpl_Remora {

    protected NIRQuest spectrometer;

    public ThermoElectricImpl_NIRQuest(USBInterface usbInt, NIRQuest spectrometer) {
        super(usbInt, null, spectrometer.getProductID());
        this.spectrometer = spectrometer;
    }

    /** Writes the message to the data-out endpoint and reads the reply from the low-speed one. */
    protected byte[] exchange(byte[] message, int replyLength) throws IOException {
        byte[] reply = new byte[replyLength];
        synchronized (out) {
            synchronized (in) {
                usb.bulkOut(spectrometer.getEndpoint(0), message, message.length);
                usb.bulkIn(spectrometer.getEndpoint(3), reply, replyLength);
            }
        }
        return reply;
    }

    /** @return the saturation level stored in the device; -1 when it cannot be read */
    public int getSaturationIntensity() {
        try {
            return spectrometer.getSaturationIntensity();
        } catch (IOException e) {
            logger.warning("cannot read the saturation level: " + e.getMessage());
            return -1;
        }
    }

    /** @return true when the NIRQuest took the key and stored the level */
    public boolean setSaturationIntensity(int saturationIntensity, String key) {
        try {
            return spectrometer.setSaturationIntensity(saturationIntensity, key);
        } catch (IOException e) {
            logger.warning("cannot store the saturation level: " + e.getMessage());
            return false;
        }
    }
}
