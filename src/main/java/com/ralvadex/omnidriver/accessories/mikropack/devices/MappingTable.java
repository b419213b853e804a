package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Three-axis table with one motor per axis on the nodes 1 (X), 2 (Y) and 3 (Z). Positions are
 * TICKS_PER_MM encoder ticks per millimetre from the home position 0.
 */
public class MappingTable extends MPDeviceBase
{
    /** Encoder ticks per millimetre of travel. */
    protected static final int TICKS_PER_MM = 300;

    /**
     * Enables the drives and reads the limits, speed and position of each axis, which the moves
     * need. With a null or unopened port nothing is sent, as in MPDeviceBase.
     */
    public MappingTable(UniRS232 serPort) throws IOException {
        super(serPort);
        nodes = new Node[] { Node.XAXIS(), Node.YAXIS(), Node.ZAXIS() };
        // Twice the factor measured by MPProductTest.testMappingTableSpeed, so the wait for a move
        // outlasts the move.
        speedFactor = 200;
        if (serialPort == null)
            return;

        for (Node node : nodes) {
            int i = node.getIndex();
            enableDrive(node);
            positiveLimit[i] = getPositiveLimit(node);
            negativeLimit[i] = getNegativeLimit(node);
            maxSpeed = getMaximumSpeed(node);
            currentSpeed[i] = getSpeed(node);
            currentPosition[i] = getPosition(node);
            destinationPosition[i] = currentPosition[i];
        }
    }

    /**
     * Starts the axis toward the position in millimetres and returns without waiting.
     */
    public void moveToMM(Node node, double mm) throws IOException {
        loadAbsolutePosition(node, (int) Math.round(mm * TICKS_PER_MM));
        move(node);
    }

    /**
     * Moves the axis (1 X, 2 Y, 3 Z) to the position in millimetres and waits until the
     * controller reports arrival.
     */
    public void moveToMMAndWait(int axis, double mm) throws IOException, TimeoutException {
        Node node = nodes[axis - 1];
        loadAbsolutePosition(node, (int) Math.round(mm * TICKS_PER_MM));
        moveAndWait(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nmoveToMM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\nmoveToMMAndWait,(ID)V\n";
}
