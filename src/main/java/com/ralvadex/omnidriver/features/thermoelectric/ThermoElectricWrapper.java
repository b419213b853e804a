/*
 * Passes every ThermoElectric call unchanged to the object given to the constructor and holds no
 * state of its own. Results, null returns and exceptions, including UnsupportedOperationException,
 * all come from that object.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import java.io.IOException;

/**
 * The thermo-electric feature of a spectrometer as the API wrapper hands it out: every call goes
 * to the spectrometer's feature.
 */
public class ThermoElectricWrapper implements ThermoElectric {

    /**
     * Nothing checks this for null; a null delegate makes every call throw NullPointerException.
     */
    protected ThermoElectric thermoElectric;

    public ThermoElectricWrapper(ThermoElectric thermoElectric) {
        this.thermoElectric = thermoElectric;
    }

    /**
     * Whether this throws or returns a value depends on the delegate; the NIRQuest feature returns
     * -1 when the read fails.
     */
    public int getSaturationIntensity() {
        return thermoElectric.getSaturationIntensity();
    }

    public boolean setSaturationIntensity(int saturationIntensity, String key) {
        return thermoElectric.setSaturationIntensity(saturationIntensity, key);
    }

    public void setTECEnable(boolean enable) throws IOException {
        thermoElectric.setTECEnable(enable);
    }

    public Boolean getTECEnable() {
        return thermoElectric.getTECEnable();
    }

    public void setFanEnable(boolean enable) throws IOException {
        thermoElectric.setFanEnable(enable);
    }

    public Boolean getFanEnable() {
        return thermoElectric.getFanEnable();
    }

    public double getDetectorTemperatureCelsius() throws IOException {
        return thermoElectric.getDetectorTemperatureCelsius();
    }

    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        return thermoElectric.getDetectorTemperatureSetPointCelsius();
    }

    /**
     * Clamping and rounding happen in the delegate, for example in ThermoElectricImpl.
     */
    public void setDetectorSetPointCelsius(double point) throws IOException {
        thermoElectric.setDetectorSetPointCelsius(point);
    }

    /**
     * This is null when the delegate never had a set point set.
     */
    public Double getDetectorSetPointCelsius() {
        return thermoElectric.getDetectorSetPointCelsius();
    }

    public double getSetPointMinimumCelsius() {
        return thermoElectric.getSetPointMinimumCelsius();
    }

    public double getSetPointMaximumCelsius() {
        return thermoElectric.getSetPointMaximumCelsius();
    }

    public double getSetPointIncrementCelsius() {
        return thermoElectric.getSetPointIncrementCelsius();
    }

    /**
     * Call this before saveTECState; on a delegate that returns false, saveTECState throws
     * UnsupportedOperationException.
     */
    public boolean isSaveTECStateEnabled() {
        return thermoElectric.isSaveTECStateEnabled();
    }

    public void saveTECState() throws IOException {
        thermoElectric.saveTECState();
    }
}
