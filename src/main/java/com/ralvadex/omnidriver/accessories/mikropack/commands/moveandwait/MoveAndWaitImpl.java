/*
 * Starts a move with the "M" command, then blocks until the controller sends any data back or the
 * timeout runs out. moveAndWait sends first and only then waits. waitForPositionNotify sets the
 * port read timeout to 100 while it polls and puts the saved value back before it returns or
 * rethrows from the loop.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.io.InterruptedIOException;

public class MoveAndWaitImpl extends FaulhaberCommandOnly 
	implements MoveAndWaitGUIProvider
{
	/*--------------------------------------------------------------
	 * Constructors
	 *-------------------------------------------------------------*/

	public MoveAndWaitImpl(UniRS232 serPort) throws IOException
	{
		super(serPort);
		commandBase = new String("M");
	}

	/*--------------------------------------------------------------
	 * Overrides / Implements
	 *-------------------------------------------------------------*/
	
	/**
	 * @see com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWait#moveAndWait(com.ralvadex.omnidriver.accessories.mikropack.commands.Node, long)
	 */
	@Override
	public void moveAndWait(Node node, long timeoutMilliseconds) throws IOException, TimeoutException
	{
		sendCommandOnly(node);
		waitForPositionNotify(node, timeoutMilliseconds);
	}

	/**
	 * This is always true, so the wait body below always runs.
	 */
	private final boolean waitForCharacter = true;
	
	/**
	 * Waits until the controller sends data back (position reached)
	 * or the timeout expires.
	 * 
	 * @param timeoutMilliseconds time out duration in msec
	 */
	protected void waitForPositionNotify(Node node, long timeoutMilliseconds) throws IOException, TimeoutException
	{
		if (waitForCharacter)
		{
			int numberOfBytesInBuffer = 0;
			// The deadline comes from the wall clock. A timeout of 1000 gives about 20 polls of 50
			// ms each. A timeout of 0 or less skips the loop and leaves only the first check.
			long endTime = System.currentTimeMillis() + timeoutMilliseconds;
			int currentReadTimeout = serialPort.getReadTimeout();
			serialPort.setReadTimeout(100);
			// Any byte already waiting before the loop ends the wait at once; bytes are only
			// counted here, never read.
			numberOfBytesInBuffer = serialPort.getBytesInRXBuffer();
			while (System.currentTimeMillis() < endTime && numberOfBytesInBuffer == 0)
			{
				try
				{
					Thread.sleep(50);
					numberOfBytesInBuffer = serialPort.getBytesInRXBuffer();
				} 
				catch (Exception e)
				{
					// Any exception in the sleep or poll is printed, the read timeout is put
					// back and the error is passed on to the caller.
					System.err.println("there was an exception in wait");
					e.printStackTrace();
					serialPort.setReadTimeout(currentReadTimeout);
					// Restoring the interrupt flag lets callers further up still see the
					// interruption after it becomes an InterruptedIOException.
					if (e instanceof InterruptedException)
					{
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("Interrupted while waiting for position");
					}
					if (e instanceof IOException)
						throw (IOException) e;
					// Other exceptions, such as runtime ones, are wrapped with the original kept
					// as the cause.
					throw new IOException(e);
				}
			}
			serialPort.setReadTimeout(currentReadTimeout);	// restore value				
			if (numberOfBytesInBuffer == 0) // timed out
			{
				throw new TimeoutException("Timeout ocurred before position was reached");
			}
		}
	}

	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" + 
		"moveAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;J)V\n";
}
