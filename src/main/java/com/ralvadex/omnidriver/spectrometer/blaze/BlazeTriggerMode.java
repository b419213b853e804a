/*
 * Holds an integer external trigger mode and names the four Blaze mode codes 0 to 3 for display
 * through toString. Any code outside that set prints "Unknown".
 */
package com.ralvadex.omnidriver.spectrometer.blaze;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class BlazeTriggerMode extends ExternalTriggerMode {

    public static final int BLAZE_TRIGGER_MODE_NORMAL = 0;
    public static final int BLAZE_TRIGGER_MODE_LEVEL  = 1;
    public static final int BLAZE_TRIGGER_MODE_SYNC   = 2;
    public static final int BLAZE_TRIGGER_MODE_EDGE   = 3;

	public BlazeTriggerMode(int mode) {
		super(mode);
	}

	public String toString() {		
		String retval = new String();
		
		// Maps the stored code to a label; for example, mode 2 yields "External Sync" and mode 7
		// yields "Unknown".
		switch(getExternalTriggerMode()) {
			case BLAZE_TRIGGER_MODE_NORMAL:
				retval = "Normal";
				break;
			case BLAZE_TRIGGER_MODE_LEVEL:
				retval = "H/W Level";
				break;
			case BLAZE_TRIGGER_MODE_SYNC:
				retval = "External Sync";
				break;
			case BLAZE_TRIGGER_MODE_EDGE:
				retval = "H/W Edge";
				break;
			default:
				retval = "Unknown";
				break;
		}
		
		return retval;
	}

	private static String __extern__ =			
		"__extern__\n" +			
		"<init>,(I)V\n"+
		"toString,()Ljava/lang/String;\n";	
}
