/*
 * Runs the app start end to end against the content server started by AppTest. Each test starts
 * the splash, answers its dialog, and checks the screen that opens, the stored sync time and the
 * synced rows. Other tests cover a declined sync, a database file that cannot be written, and a
 * server that does not answer.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as a user sees it: the splash syncs from the content stand-in, the user answers the
 * offer, and the book list opens. Run alone (mvn test -Dtest=AppStartTest) it is the README's start:
 * it prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {
	@Test
	public void startSyncsAndShowsTheBooks() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		List<String> texts = screen(main);
		System.out.println("On screen: " + texts);
		// The book list must show these exact texts; they are printed first so a failure shows the
		// whole screen.
		assertTrue(texts.toString(), texts.contains("Koupit knihu za 3.99€"));
		assertTrue(texts.toString(), texts.contains("5 receptů") && texts.contains("Kniha byla zakoupena"));
	}

	/**
	 * Returns 0 when no sync time has been stored yet.
	 */
	static int syncTime() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.PREF_NAME, 0).getInt(SplashActivity.PREF_SYNC, 0);
	}

	@Test
	public void syncStoresTheDataAndItsTime() throws Exception {
		start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// After an accepted sync the stored time is 51 and recipe_tag holds five rows.
		assertEquals(51, syncTime());
		assertEquals(5, count("recipe_tag"));
	}

	@Test
	public void declinedSyncStoresNothing() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_NEGATIVE);
		// Declining still stores 1 as the sync time, and the book list stays empty.
		assertEquals(1, syncTime());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.season_list)).getChildCount());
	}

	@Test
	public void bundledDatabaseThatCannotBeWrittenStopsTheStartOnTheLoadFailureDialog() throws Exception {
		// A directory in place of the database file keeps the bundled database from being written;
		// it is deleted in finally so later tests start clean.
		File target = new File("/data/data/com.garnotix.apetitedice/databases/apetitedice");
		target.delete();
		target.mkdirs();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
			AlertDialog failed = waitForDialog("Data aplikace se nepodařilo načíst.");
			assertEquals(null, shadowOf(splash).getNextStartedActivity());
			failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(splash.isFinishing());
		} finally {
			target.delete();
		}
	}

	@Test
	public void failingServerWarnsAndStartGoesOn() throws Exception {
		// Stopping the server before the start makes the download fail; after the warning is
		// answered, MainActivity still opens and the sync time is 1.
		server.stop();
		Activity main = start("Nastala chyba při stahování dat", AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, syncTime());
		assertEquals(MainActivity.class, main.getClass());
	}
}
