/*
 * Stand-in for the Facebook sign-in service: an error of the sign-in dialog.
 */
package com.belsavel.friendscache.facebook;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
