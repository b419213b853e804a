package com.ralvadex.omnidriver.features.uvvislightsource;

import java.io.IOException;

/**
 * A UV/VIS light source with a visible and a UV lamp, each driven by a digital potentiometer.
 */
public interface UV_VIS_LightSource {

    /** Prepares the light source for use; call it before the other methods. */
    void initialize();

    /** Stores the current potentiometer values as the power-up values. */
    void setPowerUpPOTValues() throws IOException;

    void setPOTValue(int pot, int value) throws IOException;

    byte[] getPOTValues() throws IOException;

    /** Turns the UV lamp on or off. */
    void setLampOn(boolean lampOn) throws IOException;

    boolean isLampOn() throws IOException;

    void setVisLampOn(boolean lampOn) throws IOException;

    boolean isVisLampOn() throws IOException;

    void setVisLampIntensity(short intensity) throws IOException;

    short getVisLampIntensity() throws IOException;

    void setUVLampIntensity(short intensity) throws IOException;

    short getUVLampIntensity() throws IOException;

    int getLampIntensityMinimum();

    int getLampIntensityMaximum();

    int getLampIntensityIncrement();
}
