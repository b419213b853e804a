package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Abstract base for the AutoNull features. It holds the cached flags, dark value and saturation
 * value that subclasses read and write, and names the GUI panel class for the feature. Subclasses
 * supply the device exchange behind the four accessors and recordSettings.
 */
public abstract class AutoNullImpl
    extends USBFeature
    implements AutoNullGUIProvider {

    /**
     * The USB subclasses copy these flags as whole bytes from a device reply.
     */
    protected int enabled;
    protected int temperatureCompensatationEnabled;
    protected int darkValue;
    protected double saturationValue;
    
    //TODO this needs some sort of visibility in order to segregate the UI
    protected String featurePath = "autonulling.AutonullingPanel"; 
    
    /**
     * Returns one name, panelPath joined to featurePath with a dot, for example panelPath +
     * ".autonulling.AutonullingPanel".
     */
    public String[] getFeatureGUIClassnames() {
        return new String[]{panelPath+"."+  featurePath };
     }
    
    public AutoNullImpl(USBInterface usbInt) {
        super(usbInt);
    }
    public abstract int getDarkValue();
    public abstract void setDarkValue(int darkValue);
    public abstract double getSaturationValue();
    public abstract void setSaturationValue(double saturationValue);
    
    /**
     * Record settings
     */
    public abstract void recordSettings();
        
        private static String __extern__ =
            "__extern__\n"
                + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
                + "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
                + "getDarkValue,()I\n"
                + "setDarkValue,(I)V\n"
                + "getSaturationValue,()D\n"
                + "setSaturationValue,(D)V\n"
                + "recordSettings,()V\n";

}
