package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Thermo-electric cooling with its GUI panel.
 */
public interface ThermoElectricGUIProvider extends ThermoElectric, GUIProvider {
}
