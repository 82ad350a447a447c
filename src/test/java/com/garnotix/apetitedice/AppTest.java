package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.garnotix.apetitedice.db.DataUtils;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts the content and market stand-ins for each test and follows the app as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class AppTest {
	static final String OFFER = "K dispozici jsou nová data - 28 položek";
	static ContentServer server;

	@Before
	public void startStandIns() throws Exception {
		server = new ContentServer(new File("stubs/content"));
		DataUtils.API_URL = server.url();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(RuntimeEnvironment.getApplication(), MarketBillingService.class),
				MarketBillingService.binder(RuntimeEnvironment.getApplication()));
	}

	@After
	public void stopStandIns() throws Exception {
		server.stop();
		// Robolectric keeps static fields from one test's app to the next: the screens listening
		// for purchases and favourites (a book list whose loading thread ends after the test
		// registers itself after its destroy), the last ad, the paid cache bound to the old
		// database and the market's paid products.
		for (ActivityController<?> controller : controllers.values()) {
			try {
				controller.destroy();
			} catch (RuntimeException alreadyDestroyed) {
			}
		}
		controllers.clear();
		((List<?>) field(ApetitApplication.class, "mPackageBoughtListeners").get(null)).clear();
		((List<?>) field(ApetitApplication.class, "mFavoritesListeners").get(null)).clear();
		AApetitActivity.sponsorBarExpanded = true;
		AApetitActivity.actualFontSize = 0f;
		AApetitActivity.mNotificationText = "";
		setStatic(AApetitActivity.class, "adFile", null);
		setStatic(com.garnotix.apetitedice.billing.PaidCache.class, "mInitDone", false);
		((java.util.Set<?>) field(MarketBillingService.class, "mPaid").get(null)).clear();
	}

	/** Serves the handler on 127.0.0.1, at a free port. */
	static HttpServer serve(HttpHandler handler) throws java.io.IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", handler);
		http.start();
		return http;
	}

	static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	static int count(String table) {
		android.database.Cursor c = ApetitApplication.getInstance().getDbAdapter().getReadableDb()
				.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog waitForDialog(final String text) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && dialog.isShowing()
						&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the splash and answers its dialog; returns the activity the splash opens. */
	static Activity start(String dialog, int answer) throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
		waitForDialog(dialog).getButton(answer).performClick();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final MainActivity main = open(MainActivity.class, next);
		waitFor(() -> ((AbsListView) main.findViewById(R.id.season_list)).getAdapter() != null);
		return main;
	}

	/** Waits for the activity that the given one starts and creates it from its intent. */
	static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user leaves the screen for another one. */
	static void leave(Activity activity) {
		controllers.get(activity).pause().stop();
	}

	/** The user comes back to the screen. */
	static void returnTo(Activity activity) {
		controllers.get(activity).restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view below root that shows the text, as a user finds it. */
	static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the screen shows the text and clicks the nearest clickable view that holds it. */
	static void click(final Activity activity, final String text) throws Exception {
		waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.isClickable() && !(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AbsListView list = (AbsListView) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
	}

	/** The texts the activity's screen shows. */
	static List<String> screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

}
