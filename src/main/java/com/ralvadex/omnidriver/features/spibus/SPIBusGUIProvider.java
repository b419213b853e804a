package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * <tt>SPIBusGUIProvider</tt> allows both the protocol
 * and the ability to specify it's own GUI.  It 
 * is a combination of both <code>SPIBus</code> and
 * <code>GUIProvider</code>.
 */
public abstract interface SPIBusGUIProvider extends SPIBus, GUIProvider { }
