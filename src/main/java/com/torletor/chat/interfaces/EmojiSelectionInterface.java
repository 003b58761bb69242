/*
 * Callback reporting which emoji was tapped, identified by its position.
 */
package com.torletor.chat.interfaces;

public interface EmojiSelectionInterface {

	
	void whichEmojiClicked(int position);
}
