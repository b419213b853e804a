/*
 * Combines the BeginProgrammingSequence command with GUIProvider in one type for implementers.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface BeginProgrammingSequenceGUIProvider extends BeginProgrammingSequence, GUIProvider {
}
