/*
 * Holds the set point limits and the last cooler, fan and set point values written, while each
 * subclass supplies the device writes and the temperature reads. Each setter calls the abstract
 * write first and records the value only after it returns, so an IOException leaves the recorded
 * value unchanged. The getters return these records, which are null before any set, and never ask
 * the device. Fan switching, saturation and saving the state throw UnsupportedOperationException
 * unless a subclass overrides them.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Thermo-electric cooling: keeps the set point's limits and the states last set; the subclass of
 * each device sends them and reads the temperatures.
 */
public abstract class ThermoElectricImpl extends USBFeature implements ThermoElectricGUIProvider {

    protected String featurePath = "thermoelectric.ThermoElectricPanel";

    protected double setPointMinimum;

    protected double setPointMaximum;

    protected double setPointIncrement;

    /**
     * These boxed fields use null to mean "never set through this object".
     */
    protected Boolean tecEnable = null;

    protected Boolean fanEnable = null;

    protected Double setPoint = null;

    public ThermoElectricImpl(USBInterface usbInt, double setPointMinimum, double setPointMaximum,
            double setPointIncrement) {
        super(usbInt);
        this.setPointMinimum = setPointMinimum;
        this.setPointMaximum = setPointMaximum;
        this.setPointIncrement = setPointIncrement;
    }

    /** Sends the cooler switch to the device. */
    protected abstract void writeTECEnable(boolean enable) throws IOException;

    /** Sends a set point, already within the limits, to the device. */
    protected abstract void writeSetPoint(double celsius) throws IOException;

    public void setTECEnable(boolean enable) throws IOException {
        // The device is written before the state is recorded, so a failed write is never recorded.
        writeTECEnable(enable);
        tecEnable = Boolean.valueOf(enable);
    }

    public Boolean getTECEnable() {
        return tecEnable;
    }

    public void setFanEnable(boolean enable) throws IOException {
        // ThermoElectricImpl_Remora overrides this and records fanEnable itself.
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    public Boolean getFanEnable() {
        return fanEnable;
    }

    /**
     * Clamps the set point to the limits, rounds it to the increment and sends it.
     */
    public void setDetectorSetPointCelsius(double point) throws IOException {
        // Clamping comes first: with limits -40 to 25, a request of 30 becomes 25.
        point = Math.max(setPointMinimum, Math.min(setPointMaximum, point));
        if (setPointIncrement > 0) {
            // Steps are counted from the minimum: with minimum -40 and increment 0.1, -12.34 gives
            // 27.66 / 0.1 = 276.6, which rounds to 277, so the result is -40 + 27.7, about -12.3.
            // An increment of zero or less skips rounding.
            point = setPointMinimum + Math.round((point - setPointMinimum) / setPointIncrement) * setPointIncrement;
        }
        writeSetPoint(point);
        // The value stored is the clamped and rounded one that was sent, not the caller's
        // argument.
        setPoint = Double.valueOf(point);
    }

    public Double getDetectorSetPointCelsius() {
        return setPoint;
    }

    public double getSetPointMinimumCelsius() {
        return setPointMinimum;
    }

    public double getSetPointMaximumCelsius() {
        return setPointMaximum;
    }

    public double getSetPointIncrementCelsius() {
        return setPointIncrement;
    }

    public int getSaturationIntensity() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    public boolean setSaturationIntensity(int saturationIntensity, String key) {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    public boolean isSaveTECStateEnabled() {
        // The base can never save; ThermoElectricImpl_Remora returns true only for product 4120.
        return false;
    }

    public void saveTECState() throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
