/*
 * Stand-in for Google Analytics' GoogleAnalyticsTracker (an analytics service that cannot be
 * reached here). It keeps the session's page views and events in memory instead of sending them.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker mInstance = new GoogleAnalyticsTracker();
	private final List<String> mHits = new ArrayList<String>();
	private String mAccountId;

	public static GoogleAnalyticsTracker getInstance() {
		return mInstance;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		mAccountId = accountId;
	}

	public synchronized void stopSession() {
		mAccountId = null;
	}

	public synchronized void trackPageView(String page) {
		if (mAccountId != null) {
			mHits.add(page);
		}
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (mAccountId != null) {
			mHits.add(category + "/" + action + "/" + label + "/" + value);
		}
	}

	/** The page views and events of the session so far. */
	public synchronized List<String> getHits() {
		return new ArrayList<String>(mHits);
	}
}
