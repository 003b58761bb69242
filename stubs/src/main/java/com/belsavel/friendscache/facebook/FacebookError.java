/*
 * Stand-in for the Facebook sign-in service: an error answer.
 */
package com.belsavel.friendscache.facebook;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
