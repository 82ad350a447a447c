/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (the Graph API cannot be reached
 * here). A request runs on its own thread; a signed-in photo post with a message and a picture
 * completes with the new post's id, anything else ends in onFacebookError.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private static final AtomicInteger mPosts = new AtomicInteger();
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (mFacebook.getAccessToken() == null) {
					listener.onFacebookError(new FacebookError("not signed in"), state);
				} else if (!"POST".equals(httpMethod) || !graphPath.endsWith("/photos")
						|| parameters.getByteArray("picture") == null || parameters.getString("message") == null) {
					listener.onFacebookError(new FacebookError("invalid photo post to " + graphPath), state);
				} else {
					listener.onComplete("{\"id\":\"" + mPosts.incrementAndGet() + "\"}", state);
				}
			}
		}.start();
	}
}
