package com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * <p>Use GOHIX to start a hall-sense based homing cycle. Depending on the current position of the shuttle relative to the reference sensor, the homing action will vary slightly as follows.</p>
 * <p>
 * From Mikropack documentation:
 * </p>
 * <p>
 * A. Shuttle fully open and reference sensor not actuated.<br> Motion direction is closing and actuation remains
 * closing until reference sensor is actuated. The motion is decelerated and the shuttle reverses direction towards
 * open, for the offset value (EO). Servo position loop is closed and the sequence is completed.<br><br>
 * B. Shuttle away from open, and reference sensor currently actuated.<br> Motion direction is opening and actuation
 * remains open until the reference sensor is released. The motion is decelerated and the shuttle reverses direction
 * towards close until the sensor edge A is detected (actuated). It is then decelerated and reverses direction back
 * toward open for 1/2 of the reference sensor actuation range. Once this point is achieved, the motion again
 * decelerates and reverses towards close for the offset value (EO). Servo position loop is closed and the sequence is
 * completed.<br><br>
 * C. Shuttle away from open, and reference sensor not actuated.<br> The motion direction is closing and the actuation
 * continues until sensor edge A is detected. The motion then decelerates and reverses towards open until the reference
 * sensor edge B is detected. The reference sensor range defined as A to B is then divided by 2 and the shuttle moves
 * to that position. Once this point is achieved, the motion again decelerates and reverses towards close for the offset
 * value (EO). Servo position loop is closed and the sequence is completed.
 * </p>
 *
 */
public interface RunHallHoming
{
    /**
     * <p>
     * Sends the hall homing command to the given node.
     * </p>
     * 
     * @param node
     *            node ID that the command is being delivered to
     * @throws IOException 
     */
    public void runHallHoming(Node node) throws IOException;
}
