package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Fibre multiplexer driven by one motor on the single node. Index 1 sits at position 0 and each
 * further index TICKS_PER_INDEX encoder ticks beyond it.
 */
public class MPM2000 extends MPDeviceBase
{
    /** Encoder ticks between two neighbouring indices. */
    protected static final int TICKS_PER_INDEX = 1000;

    private Node node = Node.SINGLE();

    /**
     * Enables the drive and reads the limits, speed and position of the node, which the moves
     * need. With a null or unopened port nothing is sent, as in MPDeviceBase.
     */
    public MPM2000(UniRS232 serPort) throws IOException {
        super(serPort);
        // Twice the factor measured as in MPProductTest.testMappingTableSpeed (speed divided by
        // ticks per msec), so the wait for a move outlasts the move.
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

    public String getSerialNumber() throws IOException {
        return getControllerSerialNumber(node);
    }

    /**
     * Moves to the index and waits until the controller reports arrival.
     */
    public void goToIndex(int index) throws IOException, TimeoutException {
        loadAbsolutePosition(node, (index - 1) * TICKS_PER_INDEX);
        moveAndWait(node);
    }

    /**
     * Moves by the given number of indices from the current one, e.g. 1 to the next.
     */
    public void shiftIndex(int shift) throws IOException, TimeoutException {
        goToIndex(getCurrentIndex() + shift);
    }

    /**
     * The index nearest to the position the controller reports.
     */
    public int getCurrentIndex() throws IOException {
        return 1 + Math.round(getPosition(node) / (float) TICKS_PER_INDEX);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetSerialNumber,()Ljava/lang/String;\ngoToIndex,(I)V\nshiftIndex,(I)V\ngetCurrentIndex,()I\n";
}
