/*
 * Spectrometer plug-in that assembles three cooperating LS-450 helpers (general functions,
 * external temperature and current output) and exposes them both as GUI features and as forwarded
 * API calls. The constructor rejects USB2000 firmware below makeVersion(2, 0, 0), then builds the
 * helpers for the detected model, then creates a fallback coefficients object. The helpers are
 * chained: the temperature reader is built from the functions object, and the current output
 * reuses the temperature reader's data-out endpoint, so construction order matters. Each LS-450,
 * current-output and temperature method forwards to exactly one helper.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.currentout.CurrentOut;
import com.ralvadex.omnidriver.features.currentout.CurrentOutGUIProvider;
import com.ralvadex.omnidriver.features.currentout.CurrentOutImpl_LS450;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperature;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureImpl_LS450;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureImpl_LS450_2000;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureImpl_LS450_4000;
import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.features.ls450functions.LS450_FunctionsGUIProvider;
import com.ralvadex.omnidriver.features.ls450functions.LS450_FunctionsImpl_2000;
import com.ralvadex.omnidriver.features.ls450functions.LS450_FunctionsImpl_4000;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.omnidriver.spectrometer.usb650.USB650;

import java.io.IOException;

public class USB_LS450 extends SpectrometerPlugIn
	implements
		CurrentOut,
 		ExternalTemperature,
		FeatureProvider,
		LS450_Functions {
	
	// LS-450
	private LS450Coefficients ls450Coefficients;
	/**
	 * Built with a reference to this plugin; also the source of the coefficients that
	 * getLS450Coefficients and toString report.
	 */
	private LS450_FunctionsGUIProvider ls450Functions;
	
	// Current out
    private CurrentOutGUIProvider currentOut;
    /**
     * Built from ls450Functions; its data-out endpoint is reused by currentOut.
     */
    private ExternalTemperatureGUIProvider extTemp;
	
	public USB_LS450(final USBSpectrometer usbSpectrometer, final USBInterface usbInt) throws IOException{
		// Passes 0x02 with the spectrometer to the SpectrometerPlugIn constructor.
		super (usbSpectrometer, 0x02);
		
        // Only USB2000 units are version-checked; one below makeVersion(2, 0, 0) aborts
        // construction before any helper is built.
        if ((usbSpectrometer instanceof USB2000) && (usbSpectrometer.getFirmwareVersionNumber() < makeVersion (2, 0, 0))) {
        	throw new UnsupportedOperationException
        		("Firmware must be greater than 2.00.00");
        }
		
		// Runs before ls450Coefficients is assigned, so the functions helper receives this plugin
		// while that field is still null.
		initFeatures(usbInt, usbSpectrometer);
		
		// Read only by toString, and only when initFeatures built no functions helper.
		ls450Coefficients = new LS450Coefficients();
	}
	
	private void initFeatures(final USBInterface usb, final USBSpectrometer usbSpectrometer) throws IOException {
		
		// USB2000 and USB650 take the 2000 helpers, USB4000 and USB2000Plus the 4000 helpers; any
		// other model leaves all three helpers null, so forwarding calls throw
		// NullPointerException.
		if ((usbSpectrometer instanceof USB2000) || (usbSpectrometer instanceof USB650)) {
			
			// Built first because extTemp is constructed from it.
			this.ls450Functions = new LS450_FunctionsImpl_2000(usb, this);
			this.extTemp = new ExternalTemperatureImpl_LS450_2000(usb, ls450Functions);
			// The cast succeeds only if extTemp is an ExternalTemperatureImpl_LS450, otherwise it
			// throws ClassCastException; currentOut receives the same endpoint descriptor object
			// as extTemp.
			this.currentOut = new CurrentOutImpl_LS450(usb, ((ExternalTemperatureImpl_LS450)extTemp).getDataOutEndPoint());
			
        } else if ((usbSpectrometer instanceof USB4000) || (usbSpectrometer instanceof USB2000Plus)) {
			
			// Same order as the 2000 branch: functions, then temperature reader, then current
			// output sharing its endpoint.
			this.ls450Functions = new LS450_FunctionsImpl_4000(usb, this);
			this.extTemp = new ExternalTemperatureImpl_LS450_4000(usb, ls450Functions);
			this.currentOut = new CurrentOutImpl_LS450(usb, ((ExternalTemperatureImpl_LS450)extTemp).getDataOutEndPoint());
			
		}
	}

	@Override
    public GUIProvider [] getGUIFeatures () {

        // Order is functions, current output, temperature; entries are null for unmatched models.
        return new GUIProvider [] {ls450Functions, currentOut, extTemp};
    }

    // TO STRING
    
    @Override
    public String toString() {
        // Prints the coefficients held by ls450Functions, or the local ls450Coefficients field
        // when no functions object was built.
        return "USB-LS450" +
        	   "\n\n\t" +
        	   "LS-450 Coefficients: " + ((ls450Functions != null)
        			   ? ls450Functions.getLS450Coefficients() : ls450Coefficients);
    }
	
    
    // LS-450_FUNCTIONS
    
    @Override
	public void setLEDMode(boolean b) throws IOException {
			ls450Functions.setLEDMode(b);
	}
    
    @Override
	public LS450Coefficients getLS450Coefficients() {
		// Reads from the functions helper, not the ls450Coefficients field, so the two can differ.
		return ls450Functions.getLS450Coefficients();
	}
	
	@Override
	public void setLS450Coefficients(LS450Coefficients coeffs) {
		ls450Functions.setLS450Coefficients(coeffs);
	}
	
	@Override
	public void setLS450Info(int index, String str) throws IOException {
		ls450Functions.setLS450Info(index, str);
	}
	
	@Override
	public String getLS450Info(int index) throws IOException {
		return ls450Functions.getLS450Info(index);
	}
	
	@Override
	public void saveInfo() throws IOException {
		ls450Functions.saveInfo();
	}
	
	@Override
	public void loadInfo() throws IOException {
		ls450Functions.loadInfo();
	}
	
	@Override
	public void setAllLS450Info(LS450Coefficients ls450Coefficients)
			throws IOException {
		// The parameter shadows the field of the same name; only the argument is forwarded.
		ls450Functions.setAllLS450Info(ls450Coefficients);
	}
	
	@Override
	public LS450Coefficients getAllLS450Info() throws IOException {
		return ls450Functions.getAllLS450Info();
	}
	
	@Override
	public void loadLS450CoefficientsFromEEPROM() throws IOException {
		ls450Functions.loadLS450CoefficientsFromEEPROM();
	}
	
	@Override
	public double[] getO2ProbeCalibrationCoefficients() {
		return ls450Functions.getO2ProbeCalibrationCoefficients();
	}
	
	@Override
	public void setO2ProbeCalibrationCoefficients(double[] coefficients) {
		ls450Functions.setO2ProbeCalibrationCoefficients(coefficients);
	}
	
	
	// CURRENTOUTPUT
	
	@Override
	public void setDACCounts(int dacCounts) throws IOException {
		// No range check against getDACMinimum or getDACMaximum happens here.
		currentOut.setDACCounts(dacCounts);
	}
	
	@Override
	public double analogOutCountsToMilliamps(int counts) {
		return currentOut.analogOutCountsToMilliamps(counts);
	}
	
	@Override
	public int getDACMinimum() {
		return currentOut.getDACMinimum();
	}
	
	@Override
	public int getDACMaximum() {
		return currentOut.getDACMaximum();
	}
	
	@Override
	public int getDACIncrement() {
		return currentOut.getDACIncrement();
	}
	
	@Override
	public Integer getDACCounts() {
		// The boxed Integer is passed through exactly as currentOut returns it.
		return currentOut.getDACCounts();
	}

	
	//EXTERNAL TEMPERATURE
	
	@Override
	public double getExternalTemperatureCelsius() throws IOException {
		// Any IOException from extTemp propagates unchanged.
		return extTemp.getExternalTemperatureCelsius();
	}
	
	
	// INSTRUMENTATION
	
	 private static String __extern__ =
	    	"__extern__\n"

	    +	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;"
	    +		"Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
	    +	"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
	    +	"toString,()Ljava/lang/String;\n"
	    +	"setLEDMode,(Z)V\n"
	    +	"getLS450Coefficients,()Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;\n"
	    +	"setLS450Coefficients,"
	    +		"(Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;)V\n"
	    +	"setLS450Info,(ILjava/lang/String;)V\n"
	    +	"getLS450Info,(I)Ljava/lang/String;\n"
	    +	"saveInfo,()V\n"
	    +	"loadInfo,()V\n"
	    +	"setAllLS450Info,"
	    +		"(Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;)V\n"
	    +	"getAllLS450Info,()Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;\n"
	    +	"loadLS450CoefficientsFromEEPROM,()V\n"
	    +	"getO2ProbeCalibrationCoefficients,()[D\n"
	    +	"setO2ProbeCalibrationCoefficients,([D)V\n"
	    +	"setDACCounts,(I)V\n"
	    +	"analogOutCountsToMilliamps,(I)D\n"
	    +	"getDACMinimum,()I\n"
	    +	"getDACMaximum,()I\n"
	    +	"getDACIncrement,()I\n"
	    +	"getDACCounts,()Ljava/lang/Integer;\n"
	    +	"getExternalTemperatureCelsius,()D\n";

}
