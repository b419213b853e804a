/*
 * Drives the Y axis of a MappingTable through one sequence. It checks the node number, version and
 * type, then a recorded program. It follows status flags, velocity and temperature at rest and
 * during a move, stopping the drive and re-homing to 0. It ends with velocity mode and a homing
 * run. Each query must reflect the commands issued before it.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The query commands of MPDeviceBase answer from what was set or done on the node.
 */
class NodeStateTest {

    @Test
    void queriesFollowTheNodesState() throws Exception {
        UniRS232 port = new UniRS232();
        port.openPort("/dev/ttyUSB0");
        MappingTable table = new MappingTable(port);
        Node y = Node.YAXIS();

        // YAXIS is node 2.
        assertEquals(2, table.getNodeNumber(y));
        assertFalse(table.getVersion(y).isEmpty());
        assertFalse(table.getControllerType(y).isEmpty());
        table.beginProgrammingSequence(y);
        table.loadAbsolutePosition(y, 600);
        table.endProgramSequence(y);
        // A command issued between begin and end is recorded as its text: node number, command,
        // then value.
        assertArrayEquals(new String[] { "2LA600" }, table.getProgramSequence(y));

        // at rest with the drive the table enabled
        assertTrue(table.getStatus(y).driveActive);
        assertTrue(table.getStatus(y).targetPositionAttained);
        assertTrue(table.getOperationStatus(y).positionAttained);
        assertEquals(0, table.getVelocity(y));
        int resting = table.getTemperature(y);

        // The target is far enough away that the node is still moving at the following queries.
        table.loadAbsolutePosition(y, 90000);
        table.move(y);
        assertTrue(table.getVelocity(y) > 0);
        assertTrue(table.getCurrentActualVelocity(y) > 0);
        assertFalse(table.getStatus(y).targetPositionAttained);
        assertFalse(table.getOperationStatus(y).positionAttained);
        assertTrue(table.getTemperature(y) > resting);

        table.disableDrive(y);
        assertFalse(table.getStatus(y).driveActive);
        // With the drive disabled mid-move, the node keeps the position it has reached.
        assertTrue(table.getPosition(y) > 0);
        table.setHomePosition(y);
        // The current place becomes position 0.
        assertEquals(0, table.getPosition(y));

        // a velocity runs the node only with its drive enabled
        table.setVelocity(y, 2000);
        assertEquals(2000, table.getVelocity(y));
        // The set velocity is reported at once, but the node does not run until its drive is
        // enabled.
        assertEquals(0, table.getCurrentActualVelocity(y));
        assertFalse(table.getStatus(y).positionControllerActive);
        table.enableDrive(y);
        assertEquals(2000, table.getCurrentActualVelocity(y));

        // homing back to the new zero, slowly
        table.setSpeed(y, 100);
        // Homes to the zero set above, at speed 100.
        table.runHomingSequence(y);
        assertTrue(table.getActualStatus(y).homingActive);
        assertTrue(table.getOperationStatus(y).homingRunning);
        assertFalse(table.getFaultStatus(y).overTemperature);
        // The port opened at the start is closed here.
        port.closePort();
    }
}
