/*
 * Switches a spectrometer's detector between low and high gain, and stores a default gain setting
 * in the spectrometer's info slot 17. setHighGain passes the request to a NIRQuest or S8378 object
 * when the spectrometer is one. Otherwise it writes a three-byte command to bulk endpoint 2
 * through the inherited USB interface, holding the shared out buffer's lock while it fills and
 * sends it. The default methods read and write the strings "enabled" and "disabled" in slot 17,
 * and treat an S8378 as having no stored default.
 */
package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;
import com.ralvadex.omnidriver.spectrometer.s8378Prototype.S8378;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class HighGainModeImpl extends USBFeature implements HighGainModeGUIProvider {

    // Parameters for setting high-gain mode via the bulk endpoints.
    private static final short DATA_OUT = 2;
    /**
     * 0x87 has the USB direction bit set, so this descriptor names IN endpoint 7; setHighGain
     * writes only to dataOutEndPoint.
     */
    private static final short LOW_SPEED_DATA_IN = 0x87;
    private static final short MAX_PACKET_SIZE = 64;

    public USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
    public USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);

    protected String featurePath = "highgainmode.HighGainModePanel";
    protected Spectrometer spec;

    public HighGainModeImpl(USBInterface usb, Spectrometer spec) {
        super(usb);
        this.spec = spec;
    }

    /**
    * Sets high gain mode for detectors that have this option, such as in InGaAs detectors. 
    * The command sent is 0x0C followed by the gain as a 16-bit little-endian value
    * (0 for low gain, 1 for high gain).
    * @param gain High gain mode, true is on, false is off.
    * @throws IOException
    **/
    public void setHighGain(boolean gain) throws IOException {
        if( spec instanceof S8378) {
            ((S8378)spec).setHighGain(gain);
        }
        // A NIRQuest applies the gain itself, so the return skips the bulk write below.
        if(spec instanceof NIRQuest){
            ((NIRQuest)spec).setHighGain(gain);
            return;
        }
        // The lock stops other code that locks this same buffer from overwriting it between
        // filling and sending.
        synchronized (out) {
            byte byteOn = gain ? (byte)1:(byte)0;
            out[0] = (byte)12;
            // For gain true the three bytes sent are 12 (0x0C), 1, 0; for false they are 12, 0, 0.
            out[1] = ByteRoutines.getLowByte(  ByteRoutines.getLowWord( byteOn ) );
            out[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( byteOn ) );
            usb.bulkOut( dataOutEndPoint, out, 3 );
            logger.fine("InGaAs detector gain mode set to (0:Low, 1:High): " + byteOn);
        }
    }

    public void setHighGainDefault(boolean gain) throws IOException{
	// Nothing is stored for an S8378, which matches getHighGainDefault and hasHighGainDefault
	// reporting no default for it.
	if(spec instanceof S8378)
	    return;
    	if (gain)
    	    spec.setInfo(17, "enabled");
    	else
	    spec.setInfo(17, "disabled");
    }

    public boolean getHighGainDefault() throws IOException{
    	if(spec instanceof S8378)
	    return false;
    	// Only the exact strings "enabled" and "disabled" are recognised; any other stored text
    	// falls through to the message below and yields false.
    	String result = spec.getInfo(17);
    	if (result.equals("enabled")) {
    	    return true;
    	}
    	if (result.equals("disabled")) {
    	    return false;
    	}
    	System.out.println("No Default value for High Gain Mode enable found, defaulting to 'disabled'.");
    	return false;
    }
    
    public boolean hasHighGainDefault(){
	if(spec instanceof S8378)
	    return false;
        return true;
    }

    public String[] getFeatureGUIClassnames(){
        String [] classes = new String[1];
        // Joins the inherited panelPath with featurePath, giving
        // "<panelPath>.highgainmode.HighGainModePanel".
        classes[0] = panelPath + "." + featurePath;
        return classes;
    }

    private static String __extern__=
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"+
		"setHighGain,(Z)V\n" +
		"setHighGainDefault,(Z)V\n" +
		"getHighGainDefault,()Z\n" +
		"hasHighGainDefault,()Z\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";


}
