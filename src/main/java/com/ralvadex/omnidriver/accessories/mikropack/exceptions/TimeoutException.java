package com.ralvadex.omnidriver.accessories.mikropack.exceptions;

/**
 * Thrown when a controller does not report that a move has finished before the wait runs out.
 */
public class TimeoutException extends Exception
{
    public TimeoutException(String message)
    {
        super(message);
    }
}
