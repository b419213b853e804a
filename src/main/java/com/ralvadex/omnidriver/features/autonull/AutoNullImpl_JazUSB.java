/*
 * Keeps the JazUSB it was built for, alongside the inherited Jaz channel and the USB AutoNull
 * exchange.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;

public class AutoNullImpl_JazUSB extends AutoNullImpl_Jaz {

    public AutoNullImpl_JazUSB(USBInterface usbInt, int channel, JazUSB source) {
        super(usbInt, channel);
        this.source = source;       
    }
    
    /**
     * This is set to null before the constructor body runs, then replaced there with the given
     * source.
     */
    private JazUSB source = null;
    
    private static String __extern__ =
        "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;ILcom/ralvadex/omnidriver/spectrometer/jaz/JazUSB;)V\n";
}
