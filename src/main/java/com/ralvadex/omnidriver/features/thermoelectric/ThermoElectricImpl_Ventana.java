package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;

/**
 * Thermo-electric cooling of the Ventana, within the set point limits its model gives.
 */
public class ThermoElectricImpl_Ventana extends ThermoElectricImpl_OBP {

    public ThermoElectricImpl_Ventana(Ventana spectrometer, USBInterface usbInt, double setPointMinimum,
            double setPointMaximum, double setPointIncrement) {
        super(spectrometer, usbInt, setPointMinimum, setPointMaximum, setPointIncrement);
    }
}
