package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.w1064visnir.W1064VisNir;

/**
 * Thermo-electric cooling of the W1064VisNir, within the set point limits its model gives.
 */
public class ThermoElectricImpl_W1064VisNir extends ThermoElectricImpl_OBP {

    public ThermoElectricImpl_W1064VisNir(W1064VisNir spectrometer, USBInterface usbInt, double setPointMinimum,
            double setPointMaximum, double setPointIncrement) {
        super(spectrometer, usbInt, setPointMinimum, setPointMaximum, setPointIncrement);
    }
}
