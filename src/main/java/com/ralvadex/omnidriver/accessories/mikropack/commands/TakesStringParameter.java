/*
 * Declares get and set access to a command's string parameter value.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

public interface TakesStringParameter
{
    public String getParameterValue();

    public void setParameterValue(String val);
}
