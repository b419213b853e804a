package com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Command interface that loads an absolute target. Loading alone starts no motion; Move does that.
 */
public interface LoadAbsolutePosition
{
	/**
	 * Load new absolute target position.
	 * 
	 * @param node node number
	 * @param position new absolute position
	 * 
	 * @genDoc.none
	 */
	void loadAbsolutePosition(Node node, int position) throws IOException;
}
