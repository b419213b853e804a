package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.w1064m.W1064m;

/**
 * Thermo-electric cooling of the W1064m, within the set point limits its model gives.
 */
public class ThermoElectricImpl_W1064m extends ThermoElectricImpl_OBP {

    public ThermoElectricImpl_W1064m(W1064m spectrometer, USBInterface usbInt, double setPointMinimum,
            double setPointMaximum, double setPointIncrement) {
        super(spectrometer, usbInt, setPointMinimum, setPointMaximum, setPointIncrement);
    }
}
