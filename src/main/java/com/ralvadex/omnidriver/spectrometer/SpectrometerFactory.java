package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.uniusb.USB;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the spectrometers on the USB bus and opens the model class that matches each
 * product ID.
 */
public class SpectrometerFactory {

    /** Model classes by USB product ID; each has a constructor taking the device index. */
    private static final Map<Integer, Class<? extends USBSpectrometer>> models =
            new LinkedHashMap<Integer, Class<? extends USBSpectrometer>>();

    static {
        models.put(4126, USB2000Plus.class);
    }

    /**
     * Opens the device of the product at the index among the devices of that product.
     */
    public static USBSpectrometer getSpectrometer(int productID, int index) throws IOException {
        Class<? extends USBSpectrometer> model = models.get(productID);
        if (model == null) {
            throw new IOException("Unknown product ID " + productID);
        }
        try {
            return model.getConstructor(int.class).newInstance(index);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new IOException("Cannot open " + model.getSimpleName() + ": " + cause, cause);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot open " + model.getSimpleName() + ": " + e, e);
        }
    }

    /**
     * Opens every attached spectrometer of a known model, in the order of the model table.
     */
    public static Spectrometer[] getAllSpectrometers() throws IOException {
        USB bus = new USB(false);
        List<Spectrometer> found = new ArrayList<Spectrometer>();
        for (int productID : models.keySet()) {
            int count = bus.getNumberOfDevices(USBSpectrometer.VENDOR_ID, productID);
            for (int index = 0; index < count; index++) {
                found.add(getSpectrometer(productID, index));
            }
        }
        return found.toArray(new Spectrometer[0]);
    }
}
