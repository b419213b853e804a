package com.ralvadex.omnidriver.features.visnirlightsource;

import java.io.IOException;

/**
 * A VIS/NIR light source with a visible and a NIR lamp, each driven by a digital potentiometer.
 */
public interface VIS_NIR_LightSource {

    /** Prepares the light source for use; call it before the other methods. */
    void initialize();

    void setNIRLampOn(boolean lampOn) throws IOException;

    boolean isNIRLampOn() throws IOException;

    void setVisLampOn(boolean lampOn) throws IOException;

    boolean isVisLampOn() throws IOException;

    void setPOTValue(int pot, short value) throws IOException;

    /** Sets the NIR lamp's pot: 0 is full intensity, 4095 is off. */
    void setNIRLampIntensity(short intensity) throws IOException;
}
