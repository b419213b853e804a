package com.ralvadex.omnidriver.features.spectrumtype;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Selection of the type of spectrum that a spectrometer returns, with its GUI panel.
 */
public interface SpectrumTypeSelectGUIProvider extends GUIProvider {

    /** @param type one of the types' numbers, such as SpectrumType.NORMAL_TYPE */
    void setSpectrumType(int type);

    void setSpectrumType(SpectrumType type);

    SpectrumType[] getAllSpectrumTypes();
}
