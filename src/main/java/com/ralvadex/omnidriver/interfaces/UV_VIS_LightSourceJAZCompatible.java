package com.ralvadex.omnidriver.interfaces;

import java.io.IOException;

/**
 * A device that drives the potentiometers of a UV/VIS lamp module on the Jaz stack: pot 0 the
 * visible lamp, pot 1 the UV lamp.
 */
public interface UV_VIS_LightSourceJAZCompatible {

    /** Stores the current pot values as the values the lamp module takes at power-up. */
    public void setPowerUpPOTValues() throws IOException;

    /**
     * @return the visible and UV pot values, then for each of them 0 when its lamp is lit and -1
     *         when it is dark
     */
    public short[] getPOTValues() throws IOException;

    public void setPOTValue(int pot, int value) throws IOException;
}
