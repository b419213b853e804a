/*
 * Merges the ResumeProgram command and GUIProvider into one type for implementations.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ResumeProgramGUIProvider extends ResumeProgram, GUIProvider
{
}
