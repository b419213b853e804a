package com.ralvadex.omnidriver.spectrometer.mayapro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullFX2;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerGUIProvider;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThreshold;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * Base of the MayaPro family (Maya2000 Pro, Maya LSL, Flame-U): an FX/2 controller with an
 * FPGA, integration time in microseconds, spectra as 16-bit little-endian counts and a sync
 * byte. The pipe holds 2048 pixels unless the model sets another pipeSize before opening; the
 * pixel count follows from it. The trigger
 * modes and delay depend on the firmware, so the model replaces hardwareTrigger and
 * triggerDelay in its initFeatures; they are registered when the construction ends.
 */
public abstract class MayaPro extends USBSpectrometer implements HardwareTrigger, ExternalTriggerDelay,
        SaturationThreshold {

    protected HardwareTriggerGUIProvider hardwareTrigger;

    protected ExternalTriggerDelayGUIProvider triggerDelay;

    protected AutoNullFX2 autonull;

    /** Counts from which a pixel is taken as saturated; read from the autonulling settings. */
    protected int saturationThreshold;

    public MayaPro() throws IOException {
        super(false);
        pipeSize = 0x1001;
    }

    /**
     * Sets the family's acquisition limits and claims the index; the model opens the device.
     */
    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 8000;
        integrationTimeMaximum = 65000000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = (pipeSize - 1) / 2;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        super.openSpectrometer(index);
    }

    /** Creates the family's features, with the basic trigger modes 0 and 1. */
    protected void initFeatures(USBInterface usb) throws IOException {
        hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1) });
        triggerDelay = new ExternalTriggerDelayImpl(usb);
        autonull = new AutoNullFX2(usb);
        featureMap.put(AutoNullImpl.class, autonull);
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_FPGA(usb));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl(usb));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl(usb));
        featureMap.put(I2CBusImpl.class, new I2CBusImplFPGA(usb));
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
    }

    /** @return the saturation level of the autonulling settings */
    public int getSaturationThreshold() {
        autonull.recordSettings();
        return (int) autonull.getSaturationValue();
    }

    /**
     * Stores the saturation level in the autonulling settings, which the autonull feature also
     * writes; only the API wrapper's key, passed after its own licence check, is accepted.
     */
    public void setSaturationThreshold(int saturationThreshold, String key) {
        if (!SATURATION_KEY.equals(key)) {
            return;
        }
        autonull.setSaturationValue(saturationThreshold);
        this.saturationThreshold = saturationThreshold;
    }

    /** Registers the trigger features the model chose, sizes the transfer and reads the coefficients. */
    protected void finishConstruction() throws IOException {
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        featureMap.put(ExternalTriggerDelayImpl.class, triggerDelay);
        featureMap.put(SaturationThreshold.class, this);
        rawData = new byte[pipeSize];
        super.finishConstruction();
    }

    /** Marks the spectrum saturated also when a pixel reaches the saturation threshold. */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException {
        super.formatData(data, spectrum);
        double[] pixels = spectrum.getSpectrum();
        for (int i = 0; saturationThreshold > 0 && i < numberOfCCDPixels && i < pixels.length; i++) {
            if (pixels[i] >= saturationThreshold) {
                spectrum.setSaturated(true);
            }
        }
        return spectrum;
    }

    // ------------------------------------------------------------------ hardware trigger

    public void setExternalTriggerMode(int mode) throws IOException {
        hardwareTrigger.setExternalTriggerMode(mode);
    }

    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes() {
        return hardwareTrigger.getExternalTriggerModes();
    }

    // ------------------------------------------------------------------ trigger delay

    public void setExternalTriggerDelay(int counts) throws IOException {
        triggerDelay.setExternalTriggerDelay(counts);
    }

    public Integer getExternalTriggerDelay() {
        return triggerDelay.getExternalTriggerDelay();
    }

    public int getExternalTriggerDelayMinimum() {
        return triggerDelay.getExternalTriggerDelayMinimum();
    }

    public int getExternalTriggerDelayMaximum() {
        return triggerDelay.getExternalTriggerDelayMaximum();
    }

    public int getExternalTriggerDelayIncrement() {
        return triggerDelay.getExternalTriggerDelayIncrement();
    }

    public double triggerDelayCountsToMicroseconds(int counts) {
        return triggerDelay.triggerDelayCountsToMicroseconds(counts);
    }
}
