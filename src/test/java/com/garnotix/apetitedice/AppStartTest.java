package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.garnotix.apetitedice.db.DataUtils;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start as a user sees it: the splash syncs from the content stand-in, the user answers the
 * offer, and the book list opens. Run alone (mvn test -Dtest=AppStartTest) it is the README's start:
 * it prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	static final String OFFER = "K dispozici jsou nová data - 24 položek";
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
	public void stopStandIns() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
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
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.season_list)).getChildCount() > 0
				|| main.findViewById(R.id.progress).getVisibility() == View.GONE);
		return main;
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

	@Test
	public void startSyncsAndShowsTheBooks() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		View root = main.getWindow().getDecorView();
		List<String> texts = texts(root);
		System.out.println("On screen: " + texts);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(texts.toString(), texts.contains("Koupit knihu za 3.99€"));
		assertTrue(texts.toString(), texts.contains("4 recepty") && texts.contains("Kniha byla zakoupena"));
	}

	static int syncTime() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.PREF_NAME, 0).getInt(SplashActivity.PREF_SYNC, 0);
	}

	@Test
	public void syncStoresTheDataAndItsTime() throws Exception {
		start(OFFER, AlertDialog.BUTTON_POSITIVE);
		assertEquals(51, syncTime());
		android.database.Cursor c = ApetitApplication.getInstance().getDbAdapter().getReadableDb()
				.rawQuery("select count(*) from recipe_tag", null);
		c.moveToFirst();
		assertEquals(5, c.getInt(0));
		c.close();
	}

	@Test
	public void declinedSyncStoresNothing() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, syncTime());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.season_list)).getChildCount());
	}

	@Test
	public void failingServerWarnsAndStartGoesOn() throws Exception {
		server.stop();
		Activity main = start("Nastala chyba při stahování dat", AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, syncTime());
		assertEquals(MainActivity.class, main.getClass());
	}
}
