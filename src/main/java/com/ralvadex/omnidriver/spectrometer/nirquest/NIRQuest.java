package com.ralvadex.omnidriver.spectrometer.nirquest;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.highgainmode.HighGainMode;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeGUIProvider;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl_NIRQuest;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_NIRQuest;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * Base of the NIRQuest models: an InGaAs detector behind an FX/2 controller with an FPGA,
 * with a high gain mode (its power-on default in info slot 17), a saturation level kept in
 * info slot 18 and a thermo-electric cooler. The model
 * sets the pixel count, limits and transfer size and opens the device.
 */
public abstract class NIRQuest extends USBSpectrometer implements HighGainMode {

    protected HighGainModeGUIProvider highGainMode;

    /** Counts at which the detector saturates, as the device reports it. */
    protected int saturationIntensity;

    public NIRQuest() throws IOException {
        super(false);
    }

    /** Creates the features of the NIRQuest. */
    protected void initFeatures(USBInterface usb) throws IOException {
        highGainMode = new HighGainModeImpl_NIRQuest(usb, this);
        featureMap.put(HighGainModeImpl.class, (HighGainModeImpl) highGainMode);
        featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1), new ExternalTriggerMode(2),
            new ExternalTriggerMode(3) }));
        featureMap.put(ExternalTriggerDelayImpl.class, new ExternalTriggerDelayImpl(usb));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_FPGA(usb));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl(usb));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl(usb));
        featureMap.put(I2CBusImpl.class, new I2CBusImplFPGA(usb));
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(ThermoElectricImpl.class, new ThermoElectricImpl_NIRQuest(usb, this));
    }

    /** Info slot of the saturation level. */
    protected static final int SATURATION_SLOT = 18;

    /** @return the saturation level stored in the device; the maximum intensity when none is */
    public int getSaturationIntensity() throws IOException {
        try {
            return Integer.parseInt(getInfo(SATURATION_SLOT).trim());
        } catch (NumberFormatException e) {
            logger.warning("no saturation level stored: " + e.getMessage());
            return maxIntensity;
        }
    }

    /**
     * Stores the saturation level in the device; only the API wrapper's key, passed after its own
     * licence check, is accepted.
     *
     * @return true when stored
     */
    public boolean setSaturationIntensity(int saturationIntensity, String key) throws IOException {
        if (!SATURATION_KEY.equals(key)) {
            return false;
        }
        setInfo(SATURATION_SLOT, Integer.toString(saturationIntensity));
        return true;
    }

    /** Marks the spectrum saturated also when a pixel reaches the saturation level. */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException {
        super.formatData(data, spectrum);
        double[] pixels = spectrum.getSpectrum();
        for (int i = 0; saturationIntensity > 0 && i < numberOfCCDPixels && i < pixels.length; i++) {
            if (pixels[i] >= saturationIntensity) {
                spectrum.setSaturated(true);
            }
        }
        return spectrum;
    }

    public void setHighGain(boolean highGain) throws IOException {
        highGainMode.setHighGain(highGain);
    }

    public void setHighGainDefault(boolean highGain) throws IOException {
        highGainMode.setHighGainDefault(highGain);
    }

    public boolean getHighGainDefault() throws IOException {
        return highGainMode.getHighGainDefault();
    }

    public boolean hasHighGainDefault() {
        return highGainMode.hasHighGainDefault();
    }
}
