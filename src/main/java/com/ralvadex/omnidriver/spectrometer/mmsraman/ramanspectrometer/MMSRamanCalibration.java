package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

/**
 * Calibration data for one spectrometer. The array setters keep the caller's array rather than a
 * copy, so a change made through setShifts(int, int) is seen by every holder of that array.
 */
public class MMSRamanCalibration
{
	private int maskRatio;
	private int maskFlipped;
	private String maskOrientation;
	private boolean spectraFlipped;
	private int[] maskIndices;
	private int[] maskXAlignmentAdjustments;
	private int[] maskYAlignmentAdjustments;
	private int sourcePeaks;
	private int[] shifts;
	public int polynomialOrder;
	public float[] observedPixels;
	public float[] actualWavelengths;
	private int numberOfDeadPixelColumnsLeft;
	private int numberOfDeadPixelColumnsRight;
	private String name;
	private String mask;
	private String spectralSource;
	private String serialNumber;

	/**
	 * Default constructor.
	 */
	public MMSRamanCalibration()
	{
	}
	
	/**
	 * Copy constructor.
	 */
	public MMSRamanCalibration( MMSRamanCalibration calibration )
	{
		setActualWavelengths(calibration.getActualWavelengths());
		setMaskFlipped(calibration.getMaskFlipped());
		setMaskIndices(calibration.getMaskIndices());
		setMaskXAlignmentAdjustments(calibration.getMaskXAlignmentAdjustments());
		setMaskYAlignmentAdjustments(calibration.getMaskYAlignmentAdjustments());
		setNumberOfDeadPixelColumnsLeft(calibration.getNumberOfDeadPixelColumnsLeft());
		setNumberOfDeadPixelColumnsRight(calibration.getNumberOfDeadPixelColumnsRight());
		setObservedPixels(calibration.getObservedPixels());
		setPolynomialOrder(calibration.getPolynomialOrder());
		setSourcePeaks(calibration.getSourcePeaks());
		setSpectraFlipped(calibration.isSpectraFlipped());
		setShifts(calibration.getShifts());
	}

	/**
	 * Mask Ratio
	 * @return int
	 */
	public int getMaskRatio()
	{
		return maskRatio;
	}
	public void setMaskRatio( int maskRatio )
	{
		this.maskRatio = maskRatio;
	}

	/**
	 * Mask Flipped
	 * @return int
	 */
	public int getMaskFlipped()
	{
		return maskFlipped;
	}
	public void setMaskFlipped( int maskFlipped )
	{
		this.maskFlipped = maskFlipped;
	}

	/**
	 * Mask Orientation, derived from the mask flipped value
	 * @return String
	 */
	public String getMaskOrientation()
	{
		// Values 0 to 3 each map to an orientation, for example 3 gives "horizontally and
		// vertically flipped mask". Any other value falls back to "no mask flip". The result is
		// also stored in maskOrientation.
		switch (maskFlipped) {
			case 0:
				maskOrientation = "no mask flip";
				break;
			case 1:
				maskOrientation = "vertically flipped mask";
				break;
			case 2:
				maskOrientation = "horizontally flipped mask";
				break;
			case 3:
				maskOrientation = "horizontally and vertically flipped mask";
				break;
			default:
				maskOrientation = "no mask flip";
		}
		return maskOrientation;
	}
	
	/**
	 * Spectra Flipped Flag
	 * @return boolean
	 */
	public boolean isSpectraFlipped()
	{
		return spectraFlipped;
	}
	public void setSpectraFlipped( boolean spectraFlipped )
	{
		this.spectraFlipped = spectraFlipped;
	}

	/**
	 * Mask Indices
	 * @return int array
	 */
	public int[] getMaskIndices()
	{
		return maskIndices;
	}
	public void setMaskIndices( int[] maskIndices )
	{
		this.maskIndices = maskIndices;
	}

	/**
	 * Mask X Alignment Adjustments
	 * @return int
	 */
	public int getMaskXAlignmentAdjustments(int index)
	{
		return maskXAlignmentAdjustments[index];
	}

	/**
	 * Mask X Alignment Adjustments
	 * @return int array
	 */
	public int[] getMaskXAlignmentAdjustments()
	{
		return maskXAlignmentAdjustments;
	}
	public void setMaskXAlignmentAdjustments( int[] maskXAlignmentAdjustments )
	{
		this.maskXAlignmentAdjustments = maskXAlignmentAdjustments;
	}

	/**
	 * Mask Y Alignment Adjustments
	 * @return int array
	 */
	public int[] getMaskYAlignmentAdjustments()
	{
		return maskYAlignmentAdjustments;
	}
	public void setMaskYAlignmentAdjustments( int[] maskYAlignmentAdjustments )
	{
		this.maskYAlignmentAdjustments = maskYAlignmentAdjustments;
	}

	/**
	 * Source Peaks
	 * @return int
	 */
	public int getSourcePeaks()
	{
		return sourcePeaks;
	}
	public void setSourcePeaks( int sourcePeaks )
	{
		this.sourcePeaks = sourcePeaks;
	}
	
	/**
	 * Shifts
	 * @return int
	 */
	public int getShifts(int index)
	{
		return shifts[index];
	}
	public int[] getShifts()
	{
		return shifts;
	}
	/**
	 * Writes into the existing array, so setShifts(int[]) must come first and the index must be in
	 * range.
	 */
	public void setShifts( int index, int shifts )
	{
		this.shifts[index] = shifts;
	}
	public void setShifts( int[] shifts )
	{
		this.shifts = shifts;
	}
	
	/**
	 * Get the polynomial order for the observed pixels and actual wavelengths.
	 * @return int the polynomial order
	 */
	public int getPolynomialOrder()
	{
		return polynomialOrder;
	}
	
	/**
	 * Set the polynomial order for the observed pixels and actual wavelengths.
	 * @param polynomialOrder int the polynomial order
	 */
	public void setPolynomialOrder( int polynomialOrder )
	{
		this.polynomialOrder = polynomialOrder;
	}
	
	/**
	 * Get the observed pixels.
	 * @return float[] the observed pixels
	 */
	public float[] getObservedPixels()
	{
		return observedPixels;
	}
	
	/**
	 * Set the observed pixels.
	 * @param observedPixels float[] the observed pixels
	 */
	public void setObservedPixels( float[] observedPixels )
	{
		this.observedPixels = observedPixels;
	}
	
	/**
	 * Get the actual wavelengths.
	 * @return float[] the actual wavelengths
	 */
	public float[] getActualWavelengths()
	{
		return actualWavelengths;
	}
	
	/**
	 * Set the actual wavelengths.
	 * @param actualWavelengths float[] the actual wavelengths
	 */
	public void setActualWavelengths( float[] actualWavelengths )
	{
		this.actualWavelengths = actualWavelengths;
	}
	
	/**
	 * Get the number of dead pixel columns on the left side of the CCD.
	 * @return int the number of dead pixel columns on the left side of the CCD
	 */
	public int getNumberOfDeadPixelColumnsLeft()
	{
		return numberOfDeadPixelColumnsLeft;
	}
	
	/**
	 * Set the number of dead pixel columns on the left side of the CCD.
	 * @param numberOfDeadPixelColumnsLeft int the number of dead pixel columns on the left side of the CCD
	 */
	public void setNumberOfDeadPixelColumnsLeft( int numberOfDeadPixelColumnsLeft )
	{
		this.numberOfDeadPixelColumnsLeft = numberOfDeadPixelColumnsLeft;
	}
	
	/**
	 * Get the number of dead pixel columns on the right side of the CCD.
	 * @return int the number of dead pixel columns on the right side of the CCD
	 */
	public int getNumberOfDeadPixelColumnsRight()
	{
		return numberOfDeadPixelColumnsRight;
	}
	
	/**
	 * Set the number of dead pixel columns on the right side of the CCD.
	 * @param numberOfDeadPixelColumnsRight int the number of dead pixel columns on the right side of the CCD
	 */
	public void setNumberOfDeadPixelColumnsRight( int numberOfDeadPixelColumnsRight )
	{
		this.numberOfDeadPixelColumnsRight = numberOfDeadPixelColumnsRight;
	}
	
	/**
	 * Get the name of the calibration
	 * @return String name of the calibration
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Set the name of the calibration
	 * @param name String name of the calibration
	 */
	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * Get the type of the mask associated with this calibration
	 * @return String the type of the mask
	 */
	public String getMask()
	{
		return mask;
	}
	
	/**
	 * Set the type of the mask associated with this calibration
	 * @param mask String the type of the mask
	 */
	public void setMask( String mask )
	{
		this.mask = mask;
	}

	/**
	 * Get the spectral source
	 * @return String the spectral source
	 */
	public String getSpectralSource()
	{
		return spectralSource;
	}
	
	/**
	 * Set the spectral source
	 * @param spectralSource String the spectral source
	 */
	public void setSpectralSource( String spectralSource )
	{
		this.spectralSource = spectralSource;
	}

	/**
	 * Get the serial number of the spectrometer
	 * @return String the serial number of the spectrometer
	 */
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	/**
	 * Set the serial number of the spectrometer
	 * @param serialNumber String the serial number of the spectrometer
	 */
	public void setSerialNumber( String serialNumber )
	{
		this.serialNumber = serialNumber;
	}
	
	/**
	 * List all the members of this class
	 * @return String
	 */
	public String toString()
	{
		String s = "\nSpectrometer Calibration:";
		s += "\n\tRequired mask indices: ";
		int[] m = getMaskIndices();
		for( int i = 0; i < m.length; i++ )
		{
			s += m[i] + ", ";
		}

		s += "\n\tMask X alignment adjustments: ";
		int[] x = getMaskXAlignmentAdjustments();
		for( int i = 0; i < x.length; i++ )
		{
			s += x[i] + ", ";
		}

		s += "\n\tMask Y alignment adjustments: ";
		int[] y = getMaskYAlignmentAdjustments();
		for( int i = 0; i < y.length; i++ )
		{
			s += y[i] + ", ";
		}

		s += "\n\tNumber of source peaks: " + getSourcePeaks();

		s += "\n\tShifts: ";
		int[] sh = getShifts();
		for( int i = 0; i < sh.length; i++ )
		{
			s += sh[i] + ", ";
		}
		
		s += "\n\tPolynomial order: " + getPolynomialOrder();

		s += "\n\tPixels: ";
		float[] p = getObservedPixels();
		for( int i = 0; i < p.length; i++ )
		{
			s += p[i] + ", ";
		}

		s += "\n\tWavelengths: ";
		p = getActualWavelengths();
		for( int i = 0; i < p.length; i++ )
		{
			s += p[i] + ", ";
		}

		s += "\n\tDead pixels left: " + getNumberOfDeadPixelColumnsLeft();
		s += "\n\tDead pixels right: " + getNumberOfDeadPixelColumnsRight();
		s += "\n\tName: " + getName();
		s += "\n\tMask: " + getMask();
		s += "\n\tSpectral source: " + getSpectralSource();
		s += "\n\tSerial number: " + getSerialNumber();

		return s;
	}
	
	private static String __extern__ = "__extern__\n<init>,()V\n" +
			"<init>,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;)V\n" +
			"getMaskRatio,()I\n" +
			"setMaskRatio,(I)V\n" +
			"getMaskFlipped,()I\n" +
			"setMaskFlipped,(I)V\n" +
			"getMaskOrientation,()Ljava/lang/String;\n" +
			"isSpectraFlipped,()Z\n" +
			"setSpectraFlipped,(Z)V\n" +
			"getMaskIndices,()[I\n" +
			"setMaskIndices,([I)V\n" +
			"getMaskXAlignmentAdjustments,(I)I\n" +
			"getMaskXAlignmentAdjustments,()[I\n" +
			"setMaskXAlignmentAdjustments,([I)V\n" +
			"getMaskYAlignmentAdjustments,()[I\n" +
			"setMaskYAlignmentAdjustments,([I)V\n" +
			"getSourcePeaks,()I\n" +
			"setSourcePeaks,(I)V\n" +
			"getShifts,(I)I\n" +
			"getShifts,()[I\n" +
			"setShifts,(II)V\n" +
			"setShifts,([I)V\n" +
			"getPolynomialOrder,()I\n" +
			"setPolynomialOrder,(I)V\n" +
			"getObservedPixels,()[F\n" +
			"setObservedPixels,([F)V\n" +
			"getActualWavelengths,()[F\n" +
			"setActualWavelengths,([F)V\n" +
			"getNumberOfDeadPixelColumnsLeft,()I\n" +
			"setNumberOfDeadPixelColumnsLeft,(I)V\n" +
			"getNumberOfDeadPixelColumnsRight,()I\n" +
			"setNumberOfDeadPixelColumnsRight,(I)V\n" +
			"getName,()Ljava/lang/String;\n" +
			"setName,(Ljava/lang/String;)V\n" +
			"getMask,()Ljava/lang/String;\n" +
			"setMask,(Ljava/lang/String;)V\n" +
			"getSpectralSource,()Ljava/lang/String;\n" +
			"setSpectralSource,(Ljava/lang/String;)V\n" +
			"getSerialNumber,()Ljava/lang/String;\n" +
			"setSerialNumber,(Ljava/lang/String;)V\n" +
			"toString,()Ljava/lang/String;\n";
}
