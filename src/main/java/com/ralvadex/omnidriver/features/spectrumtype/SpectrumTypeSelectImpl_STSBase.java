package com.ralvadex.omnidriver.features.spectrumtype;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;

/**
 * <TT>SpectrumTypeSelectImpl_STSBase</TT> provides spectrum type selection 
 * implementation for STS base units.
 */
public class SpectrumTypeSelectImpl_STSBase extends USBFeature implements SpectrumTypeSelectGUIProvider
{
    protected STSBase spectrometer;
    protected SpectrumType allTypes[];

    /**
     * Create a new spectrum type selection feature implementation for STS base
     */
    public SpectrumTypeSelectImpl_STSBase(STSBase sts, USBInterface usb, SpectrumType legalTypes[])
    {
        super(usb);
        spectrometer = sts;
        // The caller's array is stored as given; later changes to it show up here.
        allTypes = legalTypes;
        // Null becomes an empty array so getAllSpectrumTypes never returns null.
        if(null == allTypes)
            allTypes = new SpectrumType[0];
    }

    /**
     * Set the current spectrum type.
     * @param t the new type.
     * @see SpectrumType#NORMAL_TYPE
     * @see SpectrumType#RAW_TYPE
     */
    @Override
    public void setSpectrumType(int t)
    {
        // The value is passed through without checking it against allTypes.
        spectrometer.setCurrentSpectrumType(t);
    }

    /**
     * Set the current spectrum type.  Convenience
     * method for <CODE>setSpectrumType(type.getType())</CODE>.
     * A null type selects <CODE>NORMAL_TYPE</CODE>.
     * @param type the new spectrum type.
     * @see SpectrumType#NORMAL
     * @see SpectrumType#RAW
     */
    @Override
    public void setSpectrumType(SpectrumType type)
    {
        if(null != type)
            setSpectrumType(type.getType());
        else
        {
            // A null type falls back to the normal spectrum.
            setSpectrumType(SpectrumType.NORMAL_TYPE);
        }
    }

    /**
     * Get all the spectrum types enabled; returns an
     * empty array if none were given.
     * @return all the spectrum types enabled
     */
    @Override
    public SpectrumType[] getAllSpectrumTypes()
    {
        // Returns the stored array itself, so callers can change its contents.
        return allTypes;
    }

    /**
     * Each line names a member and its JVM descriptor, e.g. (I)V takes an int and returns void.
     */
    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;)V\n" +
        "setSpectrumType,(I)V\n" +
        "setSpectrumType,(Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;)V\n" +
        "getAllSpectrumTypes,()[Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";


    /** 
     * Return an array of possible GUI panel class names for this 
     * <CODE>USBFeature</CODE>, built from the panel path.
     * 
     * @return array of names of possible GUI panels
     * for this feature.
     */
    @Override
    public String[] getFeatureGUIClassnames()
    {
    	String featurePath = "spectrumtype.SpectrumTypePanel";
    	// Builds one name: panelPath followed by ".spectrumtype.SpectrumTypePanel".
    	return new String[] {panelPath + '.' + featurePath};
    }

}
