/*
 * Maps USB product IDs to spectrometer model classes in a static table and opens devices through
 * each class's constructor that takes a device index. getSpectrometer opens one device of a
 * product. getAllSpectrometers walks the table in insertion order, asks the bus how many devices
 * share each vendor and product ID, and opens indices 0 up to that count through getSpectrometer.
 * Both maps are filled once when the class loads and are only read afterwards.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.omnidriver.spectrometer.flamenir.FlameNIR;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;
import com.ralvadex.omnidriver.spectrometer.flameur.FlameU;
import com.ralvadex.omnidriver.spectrometer.mayalsl.MayaLSL;
import com.ralvadex.omnidriver.spectrometer.mayapro2000.MayaPro2000;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.omnidriver.spectrometer.nir.nir256.NIR256;
import com.ralvadex.omnidriver.spectrometer.nir.nir512.NIR512;
import com.ralvadex.omnidriver.spectrometer.nirquest.nirquest256.NIRQuest256;
import com.ralvadex.omnidriver.spectrometer.nirquest.nirquest512.NIRQuest512;
import com.ralvadex.omnidriver.spectrometer.s8378Prototype.S8378;
import com.ralvadex.omnidriver.spectrometer.torus.Torus;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.omnidriver.spectrometer.usb325.USB325;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.omnidriver.spectrometer.usb650.USB650;
import com.ralvadex.omnidriver.spectrometer.apex.Apex;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeUSB;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;
import com.ralvadex.omnidriver.spectrometer.w1064m.W1064m;
import com.ralvadex.omnidriver.spectrometer.w1064visnir.W1064VisNir;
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

    /** Vendor IDs of the models not under USBSpectrometer.VENDOR_ID, by product ID. */
    private static final Map<Integer, Integer> vendorIDs = new LinkedHashMap<Integer, Integer>();

    static {
        // The insertion order here is the order in which getAllSpectrometers opens models; a later
        // put with a key already present replaces the class but keeps the key's first position.
        models.put(4126, USB2000Plus.class);
        models.put(0x2000, JazUSB.class);
        models.put(USB2000.PRODUCT_ID, USB2000.class);
        models.put(USB4000.PRODUCT_ID, USB4000.class);
        models.put(USB650.PRODUCT_ID, USB650.class);
        models.put(USB325.PRODUCT_ID, USB325.class);
        models.put(4160, Torus.class);
        models.put(4172, FlameU.class);
        models.put(0x1046, MayaLSL.class);
        models.put(0x102A, MayaPro2000.class);
        models.put(0x100C, NIR512.class);
        models.put(0x1026, NIRQuest512.class);
        models.put(S8378.PRODUCT_ID, S8378.class);
        models.put(4171, FlameNIR.class);
        models.put(0x1010, NIR256.class);
        models.put(0x1028, NIRQuest256.class);
        models.put(4100, ADC1000USB.class);
        models.put(0x0000, MMSRaman.class);
        models.put(0x5000, Ventana.class);
        models.put(0x5001, W1064m.class);
        models.put(0x5002, W1064VisNir.class);
        models.put(QEPro.PRODUCT_ID, QEPro.class);
        models.put(STSBase.PRODUCT_ID, STSBase.class);
        models.put(Apex.PRODUCT_ID, Apex.class);
        models.put(8195, BlazeUSB.class);
        // Only product 0x0000 gets a vendor ID of its own; every other product is searched under
        // USBSpectrometer.VENDOR_ID.
        vendorIDs.put(0x0000, 0x1834);
    }

    /**
     * Opens the device of the product at the index among the devices of that product.
     */
    public static USBSpectrometer getSpectrometer(int productID, int index) throws IOException {
        Class<? extends USBSpectrometer> model = models.get(productID);
        // An ID missing from the table is reported as an IOException, just like a failure to open.
        if (model == null) {
            throw new IOException("Unknown product ID " + productID);
        }
        try {
            // Each model needs a public constructor taking one int, and that constructor opens the
            // device, so a failure there arrives wrapped in InvocationTargetException.
            return model.getConstructor(int.class).newInstance(index);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // An IOException from the constructor is passed on unwrapped, so callers see the
            // model's own message; any other cause is wrapped with the model's name.
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new IOException("Cannot open " + model.getSimpleName() + ": " + cause, cause);
        } catch (ReflectiveOperationException e) {
            // A missing int constructor, an abstract class or an inaccessible constructor ends up
            // here.
            throw new IOException("Cannot open " + model.getSimpleName() + ": " + e, e);
        }
    }

    /**
     * Opens every attached spectrometer of a known model, in the order of the model table.
     */
    public static Spectrometer[] getAllSpectrometers() throws IOException {
        USB bus = new USB(false);
        List<Spectrometer> found = new ArrayList<Spectrometer>();
        // Stays false until every device has been opened, so the finally block can tell a failure,
        // including a runtime exception, from a normal exit.
        boolean complete = false;
        try {
            for (int productID : models.keySet()) {
                int vendorID = vendorIDs.getOrDefault(productID, USBSpectrometer.VENDOR_ID);
                // Indices run from 0 to count - 1 within one vendor and product pair, and each is
                // the index that the model's constructor receives.
                int count = bus.getNumberOfDevices(vendorID, productID);
                for (int index = 0; index < count; index++) {
                    found.add(getSpectrometer(productID, index));
                }
            }
            complete = true;
        } finally {
            // On a failure the spectrometers already opened here are closed again.
            for (int i = 0; !complete && i < found.size(); i++) {
                // Each close is tried on its own and its errors are dropped, so one failed close
                // does not stop the others and the exception that ended the loop reaches the
                // caller.
                try {
                    found.get(i).closeSpectrometer();
                } catch (Exception e) {
                }
            }
        }
        // With no known device attached, the result is an empty array.
        return found.toArray(new Spectrometer[0]);
    }
}
