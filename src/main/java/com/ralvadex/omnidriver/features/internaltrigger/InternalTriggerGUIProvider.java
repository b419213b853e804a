/*
 * Joins the trigger-control methods with GUI panel lookup in one type.
 */
package com.ralvadex.omnidriver.features.internaltrigger;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface InternalTriggerGUIProvider extends InternalTrigger, GUIProvider {
}
