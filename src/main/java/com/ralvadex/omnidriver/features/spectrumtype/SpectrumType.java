package com.ralvadex.omnidriver.features.spectrumtype;

/**
 * <TT>SpectrumType</TT> is a class that stores data about 
 * the various types of spectra available.
 *  
 * <P>This class is immutable.
 */
public class SpectrumType
{
    /** 
     * Identifies a spectrum obtained in the normal way.
     */
    public static final int NORMAL_TYPE = 0;
    
    /**
     * Identifies the raw spectrum.
     */
    public static final int RAW_TYPE = 1;

    // useful instances:
    
    /** Normal Spectrum Type */
    public static final SpectrumType NORMAL = new SpectrumType(NORMAL_TYPE, "Normal");

    /** Raw Spectrum Type */
    public static final SpectrumType RAW = new SpectrumType(RAW_TYPE, "Raw");

    /**
     * Both fields are set only in the private constructor and have no setters, so the shared
     * NORMAL and RAW instances never change.
     */
    private int type;
    private String description;

    /**
     * Creates a SpectrumType object.
     */
    private SpectrumType(int t, String desc)
    {
        type = t;
        description = desc;
    }

    /**
     * Returns the spectrum type, for 
     * example <CODE>RAW_TYPE</CODE>.
     * @return the spectrum type
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * Returns the description of the spectrum type.
     * @return A description of the spectrum type
     */
    @Override
    public String toString()
    {
        // Gives "Normal" or "Raw", so instances can be shown directly in lists.
        return description;
    }

    private static String __extern__ = 
        "__extern__\n" + 
        "getType,()I\n" +
        "toString,()Ljava/lang/String;\n";
}
