package com.ralvadex.omnidriver.spectrometer.flameur;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_MayaPro;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaPro;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaProTriggerMode;

import java.io.IOException;

public class FlameU extends MayaPro {

    public FlameU() throws IOException {
        try {
            // Both constructors set pipeSize first, ahead of any endpoint setup or device access.
            pipeSize = 5121;
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch (Exception ex) {
            if( ex instanceof IOException )
                throw (IOException) ex;
            throw new IOException( ex.getMessage(), ex );
        }
    }

    public FlameU( int deviceIndex ) throws IOException {
        pipeSize = 5121;
        setEndpoints();
        openSpectrometer( deviceIndex );
    }

    /**
     * @return A scoreboard that has the spectrometers of this type open with usage flags.
     */
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer( int deviceIndex ) throws IOException {
        super.openSpectrometer( deviceIndex );
        productID = 4172;
        usb.openDevice( vendorID, productID, deviceIndex );
        this.deviceIndex = deviceIndex;

        initialize();
        getFirmwareVersion();

        channels = new SpectrometerChannel[ 1 ];
        channels[ channelIndex ] = new SpectrometerChannel( this, new Coefficients(),
            channelIndex );

        logger.fine( "FlameU has been opened at index "+deviceIndex );

        initFeatures( usb );
        // Read after initFeatures, so the threshold reflects the configured features.
        saturationThreshold = getSaturationThreshold();

        finishConstruction();

        configuration = new Configuration( this );
    }

    /**
     *  Here we check the FX/2 version of firmware running on this spectrometer and attempt
     *  to parse the string.
     *  If able to parse, we enable additional features conditionals on specific ranges
     *  in the version number.
     *  If unable, we assume the lowest common denominator and fall back to the basic
     *  trigger delay and trigger modes.
     *
     * @param usb USBInterface that connects this spectrometer.
     * 
     */
    protected void initFeatures( USBInterface usb ) throws IOException {

        // The superclass features load first. The trigger and delay objects set below replace its
        // versions.
        super.initFeatures( usb );

        String FX2 = getFirmwareVersion();
        boolean enableAdvanced = false;
        boolean uniformTriggerModes = false;
        //  Parse the firmware string between a space and a period to get the major
        //  revision (a single character)
        //  and get the 2 digit version after a period.  Ignore any subversions
        int index = FX2.indexOf(' ');
        if( index < 0 ) {
            //  Error.  Assume least common denominator and only provide
            //  MayaPro functionality
            System.err.println( "Error parsing FX/2 Firmware Version String, "+
            "disabling advanced features to be safe." );
        }
        else {
            // A string that is too short or not numeric throws here. The catch below then falls
            // back to the basic modes.
            try {
                int firstNumber = Integer.parseInt( FX2.substring( index + 1, index + 2 ) );
                int secondNumber = Integer.parseInt( FX2.substring( index + 3, index + 5 ) );
                // Version 1.01 and above enables advanced modes. 1.00 and any 0.xx do not.
                if( ( firstNumber >= 1  &&  secondNumber >= 1 )  ||  firstNumber >= 2 )
                    enableAdvanced = true;
                if( firstNumber >= 3 )
                    uniformTriggerModes = true;
            }
            catch( Exception e ) {
                //  parsing error.  Assume least common denominator and only provide
                //  MayaPro functionality
                System.err.println( "Error parsing FX/2 Firmware Version String, "+
                "disabling advanced features to be safe." );
            }
        }
        if( enableAdvanced ) {
            // Only major version 3 or above gets the uniform mode set.
            if( uniformTriggerModes ) {
                // Firmware 3 and above: four MayaPro modes, 0 to 3, and an integration minimum of
                // 7200.
                hardwareTrigger = new HardwareTriggerImplFPGA( usb, new ExternalTriggerMode[] {
                    new MayaProTriggerMode( 0 ),
                    new MayaProTriggerMode( 1 ),
                    new MayaProTriggerMode( 2 ),
                    new MayaProTriggerMode( 3 ) } );
                integrationTimeMinimum = 7200;
                triggerDelay = new ExternalTriggerDelayImpl_MayaPro( usb );
            }
            else {
                // Advanced firmware below 3 offers modes 0, 1 and 3, skipping 2, with a minimum of
                // 6000.
                hardwareTrigger = new HardwareTriggerImplFPGA( usb, new ExternalTriggerMode[] {
                    new ExternalTriggerMode( 0 ),
                    new ExternalTriggerMode( 1 ),
                    new ExternalTriggerMode( 3 ) } );
                integrationTimeMinimum = 6000;
                triggerDelay = new ExternalTriggerDelayImpl( usb );
            }
        }
        else {
            //  enableAdvanced will be false if the version could not be parsed or is an
            //  old version.  At this point, we provide the least common denominator of
            //  functionality (MayaPro level).
            triggerDelay = new ExternalTriggerDelayImpl( usb );
            // Only modes 0 and 1, and integrationTimeMinimum is left as already set.
            hardwareTrigger = new HardwareTriggerImplFPGA( usb, new ExternalTriggerMode[] {
                new ExternalTriggerMode( 0 ),
                new ExternalTriggerMode( 1 ) });
        }
    }

    /**
     * Sixty-four slots, shared only by FlameU instances.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

}
