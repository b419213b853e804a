/*
 * Checks MPM2000's move rules through its exposed fields. Targets are clamped to the node's
 * positive and negative limits. Speeds are clamped between 1 and maxSpeed. The wait time is
 * derived from distance and current speed. A move that never arrives times out and leaves the
 * position unchanged.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The rules of MPDeviceBase that every move rests on: targets and speeds kept within the node's
 * limits, and the wait for arrival.
 */
class MoveRulesTest {

    private static MPM2000 openDevice() throws Exception {
        UniRS232 port = new UniRS232();
        port.openPort("COM4");
        return new MPM2000(port);
    }

    @Test
    void targetsAndSpeedsStayWithinTheLimits() throws Exception {
        MPM2000 mpm = openDevice();
        Node node = Node.SINGLE();
        // Index 0 of each per-node array belongs to the single node.
        mpm.positiveLimit[0] = 5000;
        mpm.negativeLimit[0] = -5000;
        mpm.maxSpeed = 2000;

        // Starting from 0, a relative move of 7000 passes the limit of 5000 and is clamped to it.
        mpm.loadRelativePosition(node, 7000);
        assertEquals(5000, mpm.getTargetPosition(node));
        mpm.loadAbsolutePosition(node, -9000);
        assertEquals(-5000, mpm.getTargetPosition(node));

        mpm.setSpeed(node, 9000);
        assertEquals(2000, mpm.getSpeed(node));
        mpm.setSpeed(node, 0);
        // A speed of 0 is raised to 1.
        assertEquals(1, mpm.getSpeed(node));
    }

    @Test
    void waitIsSpeedFactorTimesDistanceOverSpeed() throws Exception {
        // The port is never opened, since calculateTime only reads currentSpeed.
        MPM2000 mpm = new MPM2000(new UniRS232());
        Node node = Node.SINGLE();
        mpm.currentSpeed[0] = 50;

        // 200 * 500 / 50 = 2000.
        assertEquals(200 * 500 / 50, mpm.calculateTime(node, 500));
        // A zero distance still waits 1000 rather than 0.
        assertEquals(1000, mpm.calculateTime(node, 0));
    }

    @Test
    void moveWithoutArrivalTimesOutAndKeepsThePosition() throws Exception {
        MPM2000 mpm = openDevice();
        Node node = Node.SINGLE();
        // With the drive disabled, the node cannot reach its target.
        mpm.disableDrive(node);
        mpm.loadAbsolutePosition(node, 3000);

        assertThrows(TimeoutException.class, () -> mpm.moveAndWait(node, 200));
        // The position is kept because the move never happened.
        assertEquals(0, mpm.currentPosition[0]);
    }
}
