/*
 * Combines the program-sequence query with the GUIProvider interface into one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetProgramSequenceGUIProvider extends GetProgramSequence, GUIProvider {}
