/*
 * Stand-in for the Facebook sign-in service: the listener of a request's answer.
 */
package com.belsavel.friendscache.facebook;

public abstract class BaseRequestListener {

	public abstract void onComplete(String response, Object state);
}
