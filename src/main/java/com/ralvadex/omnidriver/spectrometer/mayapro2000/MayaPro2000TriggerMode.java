/*
 * Holds an integer external trigger mode and names the four MayaPro2000 mode codes 0 to 3 for
 * display through toString. Any other code prints "Unknown". The labels match those used by the
 * Blaze trigger mode class.
 */
package com.ralvadex.omnidriver.spectrometer.mayapro2000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class MayaPro2000TriggerMode extends ExternalTriggerMode {

    public static final int MAYAPRO_TRIGGER_MODE_NORMAL = 0;
    public static final int MAYAPRO_TRIGGER_MODE_LEVEL  = 1;
    public static final int MAYAPRO_TRIGGER_MODE_SYNC   = 2;
    public static final int MAYAPRO_TRIGGER_MODE_EDGE   = 3;

	public MayaPro2000TriggerMode(int mode) {
		super(mode);
	}

	public String toString() {
		String retval = new String();
		
		// Maps the stored code to a label; for example, mode 3 yields "H/W Edge" and mode -1
		// yields "Unknown".
		switch(getExternalTriggerMode()) {
			case MAYAPRO_TRIGGER_MODE_NORMAL:
				retval = "Normal";
				break;
			case MAYAPRO_TRIGGER_MODE_LEVEL:
				retval = "H/W Level";
				break;
			case MAYAPRO_TRIGGER_MODE_SYNC:
				retval = "External Sync";
				break;
			case MAYAPRO_TRIGGER_MODE_EDGE:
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
