/*
 * Spectrometer plug-in for a UV/VIS light source that picks a model-specific implementation at
 * construction and hands light-source calls to it. The constructor first rejects USB2000 units
 * whose firmware is older than makeVersion(2, 41, 0), then chooses the 2000 or 4000 implementation
 * by spectrometer class. Each light-source method and initialize only forwards to ls, so behaviour
 * and exceptions come from the chosen implementation. That same object is also returned as the
 * sole GUI feature.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_2000;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_4000;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.omnidriver.spectrometer.usb325.USB325;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.omnidriver.spectrometer.usb650.USB650;

import java.io.IOException;

public class USB_ISS_UV extends SpectrometerPlugIn 
	implements 
		UV_VIS_LightSource,
		FeatureProvider
	{

	/**
	 * Chosen once in the constructor; stays null for spectrometers outside both model groups, in
	 * which case every forwarding method throws NullPointerException.
	 */
	private UV_VIS_LightSourceGUIProvider ls;
    
    public USB_ISS_UV(final USBSpectrometer usbSpectrometer, final USBInterface usb) throws IOException {
    	// Passes 0x03 with the spectrometer to the SpectrometerPlugIn constructor.
    	super (usbSpectrometer, 0x03);
    	// The firmware check comes before selection, so a rejected USB2000 never gets a
    	// light-source object.
    	if ((usbSpectrometer instanceof USB2000) && (usbSpectrometer.getFirmwareVersionNumber() < makeVersion (2, 41, 0))) {
        	throw new UnsupportedOperationException
        		("Firmware must be greater than 2.00.00");
    	}
    	
    	// USB2000, USB650 and USB325 share the 2000 implementation; USB4000 and USB2000Plus share
    	// the 4000 one.
    	if ((usbSpectrometer instanceof USB2000) || (usbSpectrometer instanceof USB650) || (usbSpectrometer instanceof USB325)) {
			ls = new UV_VIS_LightSourceImpl_2000(usb);
        } else if ((usbSpectrometer instanceof USB4000) || (usbSpectrometer instanceof USB2000Plus)) {
        	ls = new UV_VIS_LightSourceImpl_4000(usb);
        }
    }

    @Override
    public GUIProvider [] getGUIFeatures () {

        // Returns the same object that handles the forwarded calls, so GUI and API calls act on
        // one shared state; for unmatched models the array holds a single null.
        return new GUIProvider [] {ls};
    }
    
    
    // UV/VIS LIGHT SOURCE
    
    @Override
    public void setPowerUpPOTValues() throws IOException {
    	ls.setPowerUpPOTValues();
    }
    
	@Override
	public void setPOTValue(int pot, int value) throws IOException {
		// Passes pot and value through unchanged, with no range check here.
		ls.setPOTValue(pot, value);
	}
	
	@Override
	public byte[] getPOTValues() throws IOException {
        return ls.getPOTValues();
    }
	
	@Override
	public void setLampOn(boolean lampOn) throws IOException {
		ls.setLampOn(lampOn);
	}

	@Override
	public boolean isLampOn() throws IOException {
		return ls.isLampOn();
	}

	@Override
	public void setVisLampOn(boolean lampOn) throws IOException {
		ls.setVisLampOn(lampOn);
	}

	@Override
	public boolean isVisLampOn() throws IOException {
		return ls.isVisLampOn();
	}

	@Override
	public void setVisLampIntensity(short intens) throws IOException {
		ls.setVisLampIntensity(intens);
	}

	@Override
	public short getVisLampIntensity() throws IOException {
		return ls.getVisLampIntensity();
	}

	@Override
	public void setUVLampIntensity(short intens) throws IOException {
		ls.setUVLampIntensity(intens);
	}

	@Override
	public short getUVLampIntensity() throws IOException {
		return ls.getUVLampIntensity();
	}

	@Override
	public int getLampIntensityMinimum() {
		// Limits come straight from the implementation and declare no IOException, unlike the lamp
		// setters.
		return ls.getLampIntensityMinimum();
	}

	@Override
	public int getLampIntensityMaximum() {
		return ls.getLampIntensityMaximum();
	}

	@Override
	public int getLampIntensityIncrement() {
		return ls.getLampIntensityIncrement();
	}

	
	// INITIALIZABLE
	
	@Override
	public void initialize() {
		// Declares no IOException, so the implementation's initialize must handle its own I/O
		// failures.
		ls.initialize();
	}
	
	
    // TO STRING
    
	@Override
    public String toString() {
        // A fixed label that does not include the spectrometer or lamp state.
        return "USB-ISS-UV/VIS";
    }
    
    
    // INSTRUMENTATION
    
    private static String __extern__ =
    	"__extern__\n"
    +	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;"
    +		"Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
    +	"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
    +	"setPowerUpPOTValues,()V\n"
    +	"setPOTValue,(II)V\n"
    +	"getPOTValues,()[B\n"
    +	"setLampOn,(Z)V\n"
    +	"isLampOn,()Z\n"
    +	"setVisLampOn,(Z)V\n"
    +	"isVisLampOn,()Z\n"
    +	"setVisLampIntensity,(S)V\n"
    +	"getVisLampIntensity,()S\n"
    +	"setUVLampIntensity,(S)V\n"
    +	"getUVLampIntensity,()S\n"
    +	"getLampIntensityMinimum,()I\n"
    +	"getLampIntensityMaximum,()I\n"
    +	"getLampIntensityIncrement,()I\n"
    +	"initialize,()V\n"
    +	"toString,()Ljava/lang/String;\n";
}
