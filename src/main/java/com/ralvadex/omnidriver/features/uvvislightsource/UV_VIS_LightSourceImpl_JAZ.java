package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;

import java.io.IOException;

/**
 * The UV/VIS lamp module of a Jaz stack. The Jaz itself drives the pots (pot 0 the visible lamp,
 * pot 1 the UV lamp, one byte each), over USB or the network, so this feature passes every pot
 * call to it. A lamp is lit while its pot is above 0.
 */
public class UV_VIS_LightSourceImpl_JAZ extends UV_VIS_LightSourceImpl {

    protected static final int POT_MAXIMUM = 0xFF;

    protected UV_VIS_LightSourceJAZCompatible source;

    public UV_VIS_LightSourceImpl_JAZ(USBInterface usbInt, UV_VIS_LightSourceJAZCompatible source) {
        super(usbInt);
        this.source = source;
    }

    /** Takes the intensities from the Jaz's pot values. */
    public void initialize() {
        try {
            short[] values = source.getPOTValues();
            intensities[0] = values[0];
            intensities[1] = values[1];
        } catch (IOException e) {
            logger.warning("cannot read the lamp pots: " + e.getMessage());
        }
    }

    public void setPowerUpPOTValues() throws IOException {
        source.setPowerUpPOTValues();
    }

    public void setPOTValue(int pot, int value) throws IOException {
        source.setPOTValue(pot, value);
    }

    /** @return the Jaz's pot values, each cut to a byte */
    public byte[] getPOTValues() throws IOException {
        short[] values = source.getPOTValues();
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public void setLampOn(boolean lampOn) throws IOException {
        setUVLampIntensity((short) (lampOn ? POT_MAXIMUM : 0));
    }

    /** The Jaz reports 0 in element 3 of its pot values while the UV lamp is lit. */
    public boolean isLampOn() throws IOException {
        return source.getPOTValues()[3] == 0;
    }

    public void setVisLampOn(boolean lampOn) throws IOException {
        setVisLampIntensity((short) (lampOn ? POT_MAXIMUM : 0));
    }

    /** The Jaz reports 0 in element 2 of its pot values while the visible lamp is lit. */
    public boolean isVisLampOn() throws IOException {
        return source.getPOTValues()[2] == 0;
    }

    public int getLampIntensityMaximum() {
        return POT_MAXIMUM;
    }
}
