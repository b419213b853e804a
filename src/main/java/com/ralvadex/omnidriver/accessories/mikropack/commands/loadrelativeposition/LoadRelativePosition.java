package com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Command interface that loads a relative target. Motion itself starts with a separate Move
 * command.
 */
public interface LoadRelativePosition
{
	/**
	 * Load new relative target position.
	 * 
	 * @param node node number
	 * @param position new relative position
	 * 
	 * @genDoc.none
	 */
	void loadRelativePosition(Node node, int position) throws IOException;
}
