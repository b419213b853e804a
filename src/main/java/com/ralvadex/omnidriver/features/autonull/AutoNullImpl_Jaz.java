package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Adds a selected channel number to the USB AutoNull feature; the dark and saturation exchange is
 * inherited from AutoNullFX2.
 */
public class AutoNullImpl_Jaz extends AutoNullFX2 {

    public AutoNullImpl_Jaz(USBInterface usbInt, int channel) {
        super(usbInt);
        selectedChannel = channel;
    }

    public void setSelectedChannel(int channel) {
        selectedChannel = channel;
    }
    
    public int getSelectedChannel() {
        return selectedChannel;
    }
    
    /**
     * This initializer runs after super returns but before the constructor body, so the channel
     * passed to the constructor replaces this 0.
     */
    protected int selectedChannel = 0;
    private static String __extern__ =
        "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"
            + "setSelectedChannel,(I)V\n"
            + "getSelectedChannel,()I\n";
}
