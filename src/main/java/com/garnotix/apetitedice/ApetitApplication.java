/*
 * Sets up the app's shared services when the process starts and offers them through static access.
 * onCreate must run first: it turns on crash reporting and sets the instance that getInstance and
 * initialize read. The database adapter is created lazily, once per process, and PaidCache is
 * built on it. An hourly inexact alarm starts the notification poll, and refreshNotifications
 * delivers each new server message once. Two static listener lists let screens hear about bought
 * packages and favourite changes; every notify call runs on the caller's thread, over a copy of
 * the list, while holding that list's lock.
 */
package com.garnotix.apetitedice;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.garnotix.apetitedice.billing.PaidCache;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.DatabaseAdapter;
import com.garnotix.apetitedice.tools.ApiConnection;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONObject;

/**
 * The application: holds the shared database adapter, the paid cache, crash reporting, the
 * notification schedule and the listeners told about purchases and favourites.
 */
@ReportsCrashes(formKey = "")
public class ApetitApplication extends Application {

	/**
	 * Receives the id of a bought item; isChapter tells which kind of item the id names.
	 */
	public interface PackageBoughtListener {
		void onPackageBought(int id, boolean isChapter);
	}

	/**
	 * Each change reports a single recipe or tip id, through the method that matches what
	 * happened.
	 */
	public interface FavoritesListener {
		void onFavoriteRecipeAdded(int idrecipe);
		void onFavoriteRecipeRemoved(int idrecipe);
		void onFavoriteTipAdded(int idtip);
		void onFavoriteTipRemoved(int idtip);
	}

	/**
	 * Used both as the delay before the first alarm and as the repeat period.
	 */
	private static final long NOTIFICATION_INTERVAL = AlarmManager.INTERVAL_HOUR;
	/**
	 * Set in onCreate; it is null before that, so initialize and getInstance callers need the
	 * application to be created.
	 */
	private static ApetitApplication mInstance;
	/**
	 * Static so registrations outlive the activities that make them; duplicates are kept, and
	 * remove drops one occurrence.
	 */
	private static final ArrayList<PackageBoughtListener> mPackageBoughtListeners = new ArrayList<PackageBoughtListener>();
	private static final ArrayList<FavoritesListener> mFavoritesListeners = new ArrayList<FavoritesListener>();
	private DatabaseAdapter mDbAdapter;

	@Override
	public void onCreate() {
		// Runs before super.onCreate, so ErrorReporter.getInstance is ready for reportError and
		// for anything else in start-up.
		ACRA.init(this);
		// Reports are collected and kept on the device; no report server is configured.
		ErrorReporter.getInstance().removeAllReportSenders();
		super.onCreate();
		mInstance = this;
	}

	public static ApetitApplication getInstance() {
		return mInstance;
	}

	/**
	 * Forces the database adapter to exist early; it throws if onCreate has not yet set mInstance.
	 */
	public static void initialize() {
		mInstance.getDbAdapter();
	}

	/**
	 * Synchronized so concurrent first callers still get a single adapter.
	 */
	public synchronized DatabaseAdapter getDbAdapter() {
		if (mDbAdapter == null) {
			mDbAdapter = new DatabaseAdapter(this);
		}
		return mDbAdapter;
	}

	/**
	 * getDbAdapter creates the adapter first if needed, so this can run before initialize.
	 */
	public void InitPaidCache() {
		PaidCache.Initialize(this, getDbAdapter());
	}

	/**
	 * Fatal errors go through the reporter's uncaught-exception path; the rest are recorded
	 * silently and the app goes on.
	 */
	public static void reportError(Thread thread, Throwable ex, boolean fatal) {
		if (fatal) {
			ErrorReporter.getInstance().uncaughtException(thread, ex);
		} else {
			ErrorReporter.getInstance().handleSilentException(ex);
		}
	}

	public boolean isTablet() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Compares raw pixels, not dp: a 720x1280 screen has a smaller side of 720, which is at
		// least 600, so it counts as a tablet.
		return Math.min(metrics.widthPixels, metrics.heightPixels) >= 600;
	}

	public String getSimOperator() {
		String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// A missing operator becomes "", so callers never see null.
		return operator == null ? "" : operator;
	}

	/**
	 * Schedules NotificationReceiver, which asks the content server for a message every hour.
	 */
	public void initializeNotifications() {
		// Request code 0 with no flags yields the same PendingIntent on each call, so calling this
		// again replaces the alarm instead of adding one; RTC does not wake a sleeping device.
		PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class), 0);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + NOTIFICATION_INTERVAL, NOTIFICATION_INTERVAL, intent);
	}

	/**
	 * Asks the content server for a message. A new one goes to the open screen's notification
	 * frame, or else becomes a system notification that starts the splash with it.
	 */
	public void refreshNotifications() {
		try {
			ApiConnection c = new ApiConnection(DataUtils.API_URL, "notification");
			c.parameters().put("app_id", "YOUR_APP_ID");
			// getJSONObject throws when "data" is absent, which is caught below; a missing "text"
			// gives "", which is then ignored.
			String text = c.getResponse(DataUtils.getHttpClientInstance()).getJSONObject("data").optString("text", "");
			SharedPreferences pref = getSharedPreferences("notifications", MODE_PRIVATE);
			// If the server sends the same text every hour, it is delivered only the first time.
			if (text.length() == 0 || text.equals(pref.getString("last", null))) {
				return;
			}
			// Stored before delivery, so the next poll skips this text even if the delivery below
			// fails.
			pref.edit().putString("last", text).commit();
			if (!AApetitActivity.asyncNotificationArrived(text)) {
				Intent intent = new Intent(this, SplashActivity.class);
				intent.putExtra(SplashActivity.EXTRA_NOTIFICATION_MESSAGE, text);
				// Needed because the splash is started from outside any activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Notification id 0 makes a newer message replace the older one, and
				// FLAG_UPDATE_CURRENT makes the shared PendingIntent carry the latest text.
				Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.app_name)).setContentText(text).setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
			}
		} catch (Exception e) {
			// Any failure, network or JSON, is reported silently and the poll simply ends.
			reportError(Thread.currentThread(), e, false);
		}
	}

	public static void registerPackageBoughtListener(PackageBoughtListener listener) {
		synchronized (mPackageBoughtListeners) {
			mPackageBoughtListeners.add(listener);
		}
	}

	public static void unregisterPackageBoughtListener(PackageBoughtListener listener) {
		synchronized (mPackageBoughtListeners) {
			mPackageBoughtListeners.remove(listener);
		}
	}

	public static void notifyPackageBought(Context context, int id, boolean isChapter) {
		synchronized (mPackageBoughtListeners) {
			// Iterating over a copy lets a listener unregister inside its callback without a
			// ConcurrentModificationException; callbacks still run under the lock.
			for (PackageBoughtListener listener : new ArrayList<PackageBoughtListener>(mPackageBoughtListeners)) {
				listener.onPackageBought(id, isChapter);
			}
		}
	}

	public static void registerFavoritesListener(FavoritesListener listener) {
		synchronized (mFavoritesListeners) {
			mFavoritesListeners.add(listener);
		}
	}

	public static void unregisterFavoritesListener(FavoritesListener listener) {
		synchronized (mFavoritesListeners) {
			mFavoritesListeners.remove(listener);
		}
	}

	/**
	 * The added flag picks the callback: true gives onFavoriteRecipeAdded, false gives
	 * onFavoriteRecipeRemoved, for every listener.
	 */
	public static void notifyRecipeFavoriteChange(int idrecipe, boolean added) {
		synchronized (mFavoritesListeners) {
			for (FavoritesListener listener : new ArrayList<FavoritesListener>(mFavoritesListeners)) {
				if (added) {
					listener.onFavoriteRecipeAdded(idrecipe);
				} else {
					listener.onFavoriteRecipeRemoved(idrecipe);
				}
			}
		}
	}

	public static void notifyTipFavoriteChange(int idtip, boolean added) {
		synchronized (mFavoritesListeners) {
			for (FavoritesListener listener : new ArrayList<FavoritesListener>(mFavoritesListeners)) {
				if (added) {
					listener.onFavoriteTipAdded(idtip);
				} else {
					listener.onFavoriteTipRemoved(idtip);
				}
			}
		}
	}
}
