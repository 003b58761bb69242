/*
 * Callback reporting whether adding a friend succeeded, as one boolean.
 */
package com.torletor.chat.interfaces;

public interface FrientAddingSuccessInterface {

	void isFriendAddedSuccessfully(boolean friendAdded);
	
}
