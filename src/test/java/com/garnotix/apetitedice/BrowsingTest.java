/*
 * Drives the browsing screens the way a user would: clicks on visible texts, then follows the
 * activity each click started. Two helpers are shared with other tests. shows polls until a text
 * is on screen and returns a snapshot of the screen. menu opens the left menu with the home button
 * and picks an entry. Offline behaviour comes from clearing the active network on the shadow
 * ConnectivityManager, and the inspiration test adds an accelerometer before startup so the screen
 * has a sensor to listen to. The sponsor tests go through the splash screen, which moves on to the
 * sponsor screen by itself unless its image is tapped.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Opening books, chapters, recipe lists, tips and sponsors from the book list, as a user clicks. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTest {

	/**
	 * Waits for the text and then reads the screen again, so callers can check order or other
	 * entries on a list that has finished loading.
	 */
	static List<String> shows(final Activity activity, final String text) throws Exception {
		waitFor(() -> screen(activity).contains(text));
		return screen(activity);
	}

	static Activity menu(Activity activity, String entry) throws Exception {
		// The home button opens the left menu before the entry is clicked. The same activity is
		// returned so a caller can chain follow on it to reach the screen the entry started.
		activity.findViewById(R.id.homeBtn).performClick();
		click(activity, entry);
		return activity;
	}

	/** The tips of the bought book, opened from the left menu. */
	static RecipeList springTips() throws Exception {
		// Jarní kuchařka is the bought book; its tips open a RecipeList, whereas the unbought
		// Letní kuchařka is refused, as tipsOfABoughtBook shows.
		CategoryActivity books = follow(menu(start(OFFER, AlertDialog.BUTTON_POSITIVE), "Tipy a triky"), CategoryActivity.class);
		click(books, "Jarní kuchařka");
		return follow(books, RecipeList.class);
	}

	@Test
	public void boughtBookOpensItsChaptersAndAChapterItsRecipes() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		click(main, "Kniha byla zakoupena");
		CategoryActivity chapters = follow(main, CategoryActivity.class);
		List<String> texts = shows(chapters, "Dezerty");
		// Checks that Polévky is listed before Dezerty and that some chapter is labelled Zdarma;
		// the message prints the whole screen when it fails.
		assertTrue(texts.toString(), texts.indexOf("Polévky") < texts.indexOf("Dezerty") && texts.contains("Zdarma"));
		click(chapters, "Polévky");
		RecipeList recipes = follow(chapters, RecipeList.class);
		texts = shows(recipes, "Česneková polévka");
		assertTrue(texts.toString(), texts.contains("Polévky") && texts.contains("Bramborová polévka"));
	}

	@Test
	public void offlineBookAsksToRetryAndOpensOnceOnline() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as offline, so opening the bought book asks
		// about downloading its images.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(main, "Kniha byla zakoupena");
		AlertDialog retry = waitForDialog("Pro stažení obrázků knihy musíte být připojeni k internetu.");
		assertEquals("Stáhnout později", retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Both the default-network flag and a connected Wi-Fi NetworkInfo are set before the
		// retry, so the retry finds a connection and the book opens.
		shadowOf(connectivity).setDefaultNetworkActive(true);
		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shows(follow(main, CategoryActivity.class), "Dezerty");
	}

	@Test
	public void offlineBookDownloadedLaterOpensNowAndAsksAgainNextTime() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Two passes: "Stáhnout později" opens the book at once, and the second pass proves the
		// same question is asked again on the next open rather than remembered.
		for (int open = 0; open < 2; open++) {
			click(main, "Kniha byla zakoupena");
			AlertDialog retry = waitForDialog("Pro stažení obrázků knihy musíte být připojeni k internetu.");
			retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shows(follow(main, CategoryActivity.class), "Dezerty");
		}
	}

	@Test
	public void unboughtBookShowsPricesAndItsChapterOffersToBuy() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// The chapter buy button on the main list leads into the book's chapter list, where
		// unbought chapters show their prices.
		click(main, "Koupit kapitolu za 1.99€");
		CategoryActivity chapters = follow(main, CategoryActivity.class);
		List<String> texts = shows(chapters, "Grilování");
		assertTrue(texts.toString(), texts.contains("Koupit knihu za 3.99€") && texts.contains("Koupit za 2.0€"));
		click(chapters, "Saláty");
		// Checked right after the click, before following: opening a chapter first shows a
		// ProgressDialog while its recipes load.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		RecipeList recipes = follow(chapters, RecipeList.class);
		shows(recipes, "Koupit kapitolu za 2.0€");
		// A recipe in an unbought chapter offers to buy the chapter, with "Zakoupit" to buy and
		// "Odejít" to leave.
		click(recipes, "Okurkový salát");
		AlertDialog offer = waitForDialog("Kapitola není zakoupena");
		assertEquals("Zakoupit", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Odejít", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void tipsOfABoughtBookOpenTheirTextAndOthersAreRefused() throws Exception {
		Activity main = menu(start(OFFER, AlertDialog.BUTTON_POSITIVE), "Tipy a triky");
		CategoryActivity books = follow(main, CategoryActivity.class);
		shows(books, "Letní kuchařka");
		// Letní kuchařka is not bought, so its tips are refused with a dialog and no screen is
		// followed.
		click(books, "Letní kuchařka");
		waitForDialog("Pro zobrazení těchto tipů a triků musíte zakoupit kuchařku Letní kuchařka");
		click(books, "Jarní kuchařka");
		RecipeList tips = follow(books, RecipeList.class);
		shows(tips, "Jarní kuchařka - tipy");
		click(tips, "Jak na vývar");
		TipsAndTricksText tip = follow(tips, TipsAndTricksText.class);
		assertTrue(shows(tip, "Jak na vývar").contains("Vývar vařte pomalu."));
	}

	@Test
	public void inspirationListsRecipesOfBoughtChaptersOnlyAndAShakeDrawsAgain() throws Exception {
		// The accelerometer must be added to the shadow SensorManager before the screen starts, so
		// the screen can register on it.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity main = menu(start(OFFER, AlertDialog.BUTTON_POSITIVE), "Inspirace");
		RecipeList inspiration = follow(main, RecipeList.class);
		shows(inspiration, "Inspirace");
		List<String> shown = shows(inspiration, "Jahodový koláč");
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Česneková polévka", "Bramborová polévka", "Jahodový koláč")));
		// Salads and grilled recipes belong to unbought chapters and must not be drawn.
		assertFalse(shown.toString(), shown.contains("Okurkový salát") || shown.contains("Grilovaná zelenina"));

		assertEquals(View.VISIBLE, inspiration.findViewById(R.id.recipe_shake).getVisibility());
		// The retained object is the current draw; only its identity is kept, to be compared by
		// reference after the shake.
		Object drawn = inspiration.onRetainCustomNonConfigurationInstance();
		// Sends one reading of 30 on the z axis stamped at 5 seconds, since SensorEvent timestamps
		// are in nanoseconds; the test then waits until the retained object is a different
		// instance, meaning a new draw was made.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 30f})
				.setTimestamp(5000000000L).build());
		waitFor(() -> inspiration.onRetainCustomNonConfigurationInstance() != drawn);
	}

	@Test
	public void sponsorBookShowsItsSplashThenItsSponsor() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		click(main, "Partnerská kuchařka");
		// The sponsor book first shows a splash, which then starts SponsoredActivity on its own.
		SplashIntemezzoActivity splash = follow(main, SplashIntemezzoActivity.class);
		SponsoredActivity sponsor = follow(splash, SponsoredActivity.class);
		assertTrue(shows(sponsor, "Mlýn u potoka").size() > 0);
	}

	@Test
	public void tapOnTheSplashOpensTheBooksLink() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		click(main, "Partnerská kuchařka");
		SplashIntemezzoActivity splash = follow(main, SplashIntemezzoActivity.class);
		// Tapping the splash image starts a view of the book's link.
		splash.imageView.performClick();
		Intent link = shadowOf(splash).getNextStartedActivity();
		assertEquals("http://partner.example/", link.getDataString());
		// After a wait of 1.5 s nothing else has been started, so the tap leaves the splash from
		// moving on to the sponsor screen.
		Thread.sleep(1500);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
