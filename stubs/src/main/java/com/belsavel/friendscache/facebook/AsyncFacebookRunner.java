/*
 * Stand-in for the Facebook sign-in service's request runner: hands the stand-in's answer
 * (an error) to the listener on a background thread.
 */
package com.belsavel.friendscache.facebook;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final BaseRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(facebook.request(graphPath), null);
			}
		}).start();
	}
}
