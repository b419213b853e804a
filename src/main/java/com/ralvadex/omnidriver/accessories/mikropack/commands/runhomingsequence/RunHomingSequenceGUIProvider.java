/*
 * Merges the RunHomingSequence command and GUIProvider into one type for implementations.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface RunHomingSequenceGUIProvider extends RunHomingSequence, GUIProvider
{
}
