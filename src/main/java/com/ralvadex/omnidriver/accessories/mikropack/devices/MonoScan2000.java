package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Monochromator whose grating is turned by one motor on the single node. The position is
 * TICKS_PER_NANOMETER encoder ticks per nanometre of wavelength.
 */
public class MonoScan2000 extends MPDeviceBase
{
    /** Encoder ticks per nanometre of wavelength. */
    protected static final int TICKS_PER_NANOMETER = 50;

    private Node node = Node.SINGLE();

    /**
     * Enables the drive and reads the limits, speed and position of the node, which the moves
     * need. With a null or unopened port nothing is sent, as in MPDeviceBase.
     */
    public MonoScan2000(UniRS232 serPort) throws IOException {
        super(serPort);
        // Twice the factor measured as in MPProductTest.testMappingTableSpeed, so the wait for a
        // move outlasts the move.
        speedFactor = 200;
        if (serialPort == null)
            return;

        int i = node.getIndex();
        enableDrive(node);
        positiveLimit[i] = getPositiveLimit(node);
        negativeLimit[i] = getNegativeLimit(node);
        maxSpeed = getMaximumSpeed(node);
        currentSpeed[i] = getSpeed(node);
        currentPosition[i] = getPosition(node);
        destinationPosition[i] = currentPosition[i];
    }

    /**
     * Moves to the wavelength in nanometres and waits until the controller reports arrival.
     */
    public void goToWavelength(double wavelength) throws IOException, TimeoutException {
        loadAbsolutePosition(node, (int) Math.round(wavelength * TICKS_PER_NANOMETER));
        moveAndWait(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngoToWavelength,(D)V\n";
}
