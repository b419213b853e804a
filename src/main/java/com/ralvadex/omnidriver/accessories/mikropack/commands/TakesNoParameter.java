/*
 * Marker interface with no methods, for commands that take no parameter.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

public interface TakesNoParameter
{
}
