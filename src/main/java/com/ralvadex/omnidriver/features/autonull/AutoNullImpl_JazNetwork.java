package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;

public class AutoNullImpl_JazNetwork extends AutoNullImpl_Jaz {
    private JazNetwork source;

    public AutoNullImpl_JazNetwork(
        USBInterface usbInt,
        int channel,
        JazNetwork source) {
        super(usbInt, channel);
        this.source = source;
        // Same in-then-out lock order as AutoNullFX2.recordSettings.
        synchronized (in) {
            synchronized (out) {
                
                out[0] = 0x05; // query autonulling
                out[1] = SLOT_AUTONULLING;
                try {
                source.getDataSocket().getOutputStream().write(out,0,2);
                // Reads all 17 bytes; on an I/O error nothing is parsed.
                new DataInputStream(source.getDataSocket().getInputStream()).readFully(in,0,17);
                }catch(IOException e){
                    return;
                }
                enabled = in[2];
                temperatureCompensatationEnabled = in[3];
                // The values go into the fields, not through the setters: the setters write over
                // USB, which a network Jaz does not have.
                darkValue =
                    ByteRoutines.makeWord(in[5], in[4]);
                long temp = ByteRoutines.makeDWord(
                    (byte) 0,
                    (byte) 0,
                    in[7],
                    in[6]);

                saturationValue = temp;
                
            }
        }    
    }
    
    private static String __extern__ =
        "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;ILcom/ralvadex/omnidriver/spectrometer/jaz/JazNetwork;)V\n";
}
