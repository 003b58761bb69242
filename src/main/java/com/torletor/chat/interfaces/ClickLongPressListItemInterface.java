/*
 * Callback for taps and long presses on list items, by position.
 */
package com.torletor.chat.interfaces;

import android.view.View;

public interface ClickLongPressListItemInterface {

	void whichItemClicked(int position);
	
	void whichItemLongPressed(int position, View view);
}
