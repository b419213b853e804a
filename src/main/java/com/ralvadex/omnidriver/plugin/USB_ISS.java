/*
 * Spectrometer plug-in that refuses older USB2000 firmware and exposes no GUI features of its own.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;

import java.io.IOException;

public class USB_ISS extends SpectrometerPlugIn {

    // Constructor:
    public USB_ISS (final USBSpectrometer usbSpectrometer, final USBInterface usb) throws IOException {

        // Passes 0x01 with the spectrometer to the SpectrometerPlugIn constructor.
        super (usbSpectrometer, 0x01);
        
        // Only USB2000 units are version-checked; one reporting less than makeVersion(2, 41, 0)
        // aborts construction with UnsupportedOperationException, while other models pass.
        if ((usbSpectrometer instanceof USB2000) && (usbSpectrometer.getFirmwareVersionNumber() < makeVersion (2, 41, 0))) {
        	throw new UnsupportedOperationException
        		("Firmware must be greater than 2.00.00");
        }
    }

    // SPECTROMETERPLUGIN

    @Override
    public GUIProvider [] getGUIFeatures () {

        // An empty array rather than null, so callers can iterate it without a check.
        return new GUIProvider [] {};
    }
    
    
    // INSTRUMENTATION
    
    private static String __extern__ =
    	"__extern__\n"
    +	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;"
    +		"Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
    +	"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n";
}
