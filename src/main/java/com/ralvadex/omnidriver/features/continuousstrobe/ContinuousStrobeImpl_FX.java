/*
 * Handles the continuous strobe for devices reached through a binary-protocol provider, where the
 * device itself reports the delay range, step and current settings. Each getter sends a query code
 * with a one-byte zero payload and decodes a four-byte reply. When the reply is null or short, or
 * the query throws, it falls back to the class constants or to the last requested delay. Setters
 * pack their value into a payload, send it as a command and throw IOException when the provider
 * reports failure. Mode type and delay after integration are accepted and ignored.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ContinuousStrobeImpl_FX extends ContinuousStrobeImpl {

    public ContinuousStrobeImpl_FX(OceanBinaryProtocolProvider protocolProvider, USBInterface usbInt) {

        super(usbInt);
        // Every query and command goes through this provider.
        device = protocolProvider;
    }

    /**
     * Leaves device null, so the protected field must be assigned before any method that queries
     * or commands the device is called.
     */
    public ContinuousStrobeImpl_FX(USBInterface usbInt) {
        super(usbInt);
    }

    @Override
    public int getContinuousStrobeDelayMinimum() {

        try {
            // The reply bytes are passed highest index first, the reverse of the order
            // setContinuousStrobeDelay fills its payload. A null or shorter-than-four-byte reply
            // returns the 50 µs default.
            byte[] params = device.queryDevice(3211266, new byte[]{0});

            if (null == params || params.length < 4) {
                return PERIOD_MINIMUM_USEC;
            }

            return ByteRoutines.makeDWord(params[3], params[2], params[1], params[0]);

        } catch (IOException io) {
            return PERIOD_MINIMUM_USEC;
        }

    }

    @Override
    public int getContinuousStrobeDelayMaximum() {

        try {
            // Same decoding as the minimum; the fallback is 60000000 µs.
            byte[] params = device.queryDevice(3211267, new byte[]{0});

            if (null == params || params.length < 4) {
                return PERIOD_MAXIMUM_USEC;
            }

            return ByteRoutines.makeDWord(params[3], params[2], params[1], params[0]);

        } catch (IOException io) {
            return PERIOD_MAXIMUM_USEC;
        }
    }

    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        try {
            // The magnitude argument is ignored; the device's reported step is returned, or 1 µs
            // on failure.
            byte[] params = device.queryDevice(3211268, new byte[]{0});

            if (null == params || params.length < 4) {
                return PERIOD_INCREMENT_USEC;
            }

            return ByteRoutines.makeDWord(params[3], params[2], params[1], params[0]);

        } catch (IOException io) {
            return PERIOD_INCREMENT_USEC;
        }
    }

    @Override
    public double continuousStrobeCountsToMicros(int counts) {
        // COUNTS_PER_USEC is the int 1, so the integer division returns counts unchanged before
        // widening to double.
        return counts / COUNTS_PER_USEC;
    }

    @Override
    public void setContinuousStrobeDelay(int usec) throws IOException {

        // Cached before sending so getContinuousStrobeDelay can fall back to it; it stays set even
        // when the command then fails.
        period_usec = usec;

        byte[] values = new byte[4];

        // Packs usec least significant byte first; e.g. 1000 (0x3E8) becomes E8 03 00 00.
        values[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        values[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        values[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        values[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));

        // The provider reports failure as false rather than throwing, so it is turned into an
        // IOException here.
        boolean success = device.sendCommandToDevice(3211280, values);

        if (false == success) {
            throw new IOException("Failed to set continuous strobe delay.");
        }
    }

    @Override
    public Integer getContinuousStrobeDelay() {

        try {
            // Prefers the device's own value. It falls back to the cached request, which is null
            // if no delay has been set yet.
            byte[] params = device.queryDevice(3211264, new byte[]{0});

            if (null == params || params.length < 4) {
                return period_usec;
            } else {
                return ByteRoutines.makeDWord(params[3], params[2], params[1], params[0]);
            }

        } catch (IOException io) {
            return period_usec;
        }
    }

    @Override
    public boolean getContinuousEnable() {

        try {
            byte[] params = device.queryDevice(3211265, new byte[]{0});

            if (null == params || params.length < 1) {
                return false;
            } else {
                // Only a first byte of exactly 1 means enabled. Any other value, an empty reply or
                // a failed query reads as disabled.
                return params[0] == 1;
            }

        } catch (IOException io) {
            return false;
        }
    }

    /**
     * Mode type and delay after integration are accepted and ignored; their getters return false
     * and 0.
     */
    @Override
    public void setContinuousModeType(boolean mode) throws IOException {
    }

    @Override
    public boolean getContinuousModeType() {
        return false;
    }

    @Override
    public void setDelayAfterIntegration(int delay) throws IOException {
    }

    @Override
    public int getDelayAfterIntegration() {
        return 0;
    }

    @Override
    public String[] getFeatureGUIClassnames() {
        return new String[]
                {
                    panelPath + "." + featurePath
                };
    }

    @Override
    public void setContinuousEnable(boolean value) throws IOException {

        byte[] values = new byte[1];

        // Encodes the flag as a single byte, 1 for true and 0 for false.
        values[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value ? 1 : 0));

        boolean success = device.sendCommandToDevice(3211281, values);

        if (false == success) {
            throw new IOException("Failed to set continuous strobe enable.");
        }
    }

    /**
     * Fallback values used when a device query fails or returns fewer than four bytes.
     */
    public static final int PERIOD_MINIMUM_USEC = 50;
    public static final int PERIOD_MAXIMUM_USEC = 60000000;
    public static final int PERIOD_INCREMENT_USEC = 1;
    public static final int COUNTS_PER_USEC = 1;
    /**
     * Last delay passed to setContinuousStrobeDelay, boxed from the int argument; null until the
     * first call.
     */
    protected Integer period_usec;
    protected OceanBinaryProtocolProvider device;
    protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

    /**
     * references out of the basic types used by this class.
     */
    private static String __extern__ =
            "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
            + "getContinuousStrobeDelayMinimum,()I\n"
            + "getContinuousStrobeDelayMaximum,()I\n"
            + "getContinuousStrobeDelayIncrement,(I)I\n"
            + "continuousStrobeCountsToMicros,(I)D\n"
            + "setContinuousStrobeDelay,(I)V\n"
            + "getContinuousStrobeDelay,()Ljava/lang/Integer;\n"
            + "getContinuousEnable,()Z\n"
            + "setContinuousModeType,(Z)V\n"
            + "getContinuousModeType,()Z\n"
            + "setDelayAfterIntegration,(I)V\n"
            + "getDelayAfterIntegration,()I\n"
            + "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
            + "setContinuousEnable,(Z)V\n";
}
