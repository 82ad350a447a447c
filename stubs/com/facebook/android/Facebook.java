/*
 * Stand-in for the Facebook Android SDK's Facebook class (a sign-in service that cannot be reached
 * here). authorize signs in at once with a local token, or reports a dialog error when the device
 * has no network, as the sign-in dialog would; the app's code runs unchanged through it.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.onError(new DialogError("the sign-in dialog needs a network connection"));
			return;
		}
		if (mAccessToken == null || (mAccessExpires != 0 && mAccessExpires < System.currentTimeMillis())) {
			mAccessToken = mAppId + ":" + System.currentTimeMillis();
			mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		}
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/** Sign-in here completes inside authorize, so no activity result is left to handle. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
