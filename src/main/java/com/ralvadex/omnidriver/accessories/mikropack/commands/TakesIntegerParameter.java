/*
 * Declares get and set access to a command's integer parameter value.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

public interface TakesIntegerParameter
{
    public int getParameterValue();

    public void setParameterValue(int val);
}
