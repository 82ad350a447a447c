/*
 * Exercises in-app purchases end to end. Each test starts the main screen with the OFFER dialog
 * accepted and may mark a product id as paid on MarketBillingService. It then clicks a buy button
 * and waits for three results: the payment notification, the stored purchase count and the screen
 * text. Notifications are read back as content text from the shadow NotificationManager. Purchases
 * are counted through PaidModel on the application's database adapter. Tests that expect a stored
 * purchase first wait for the startup restore of transactions to finish before buying. A missing
 * billing service is simulated by making its bind action unbindable.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.garnotix.apetitedice.billing.PaidModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying books and chapters through the market stand-in, billing support and restore. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTest {

	/**
	 * Returns the content text of each notification posted so far, in the order the shadow manager
	 * gives them. String.valueOf turns a notification without text into "null" instead of
	 * throwing.
	 */
	static List<String> notifications(Activity activity) {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			texts.add(String.valueOf(shadowOf(notification).getContentText()));
		}
		return texts;
	}

	/** The purchases stored in paiditem. */
	static int purchased() {
		// Counts what RetrieveNonCanceled returns from a PaidModel built fresh on each call, so
		// the figure reflects the rows at the moment of the assertion.
		return new PaidModel(ApetitApplication.getInstance(), ApetitApplication.getInstance().getDbAdapter())
				.RetrieveNonCanceled().size();
	}

	/** The start, once its restore of transactions has been answered. */
	static Activity startRestored() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// Polls until the "done" flag in the PREF_RESTORED_TRANS preferences is true; the false
		// default keeps the wait going while the key has not been written yet.
		waitFor(() -> main.getSharedPreferences(AApetitActivity.PREF_RESTORED_TRANS, 0).getBoolean("done", false));
		return main;
	}

	@Test
	public void bookAnsweredUnpaidStaysUnpaid() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		click(main, "Koupit knihu za 3.99€");
		// With no id marked paid, buying ends in a refusal; waiting for exactly one notification
		// before comparing lets the list equality hold, and the button still offering the book
		// shows nothing was recorded.
		waitFor(() -> notifications(main).size() == 1);
		assertEquals(Arrays.asList("Platba za kuchařku Letní kuchařka byla odmítnuta."), notifications(main));
		assertEquals(0, purchased());
		assertTrue(screen(main).contains("Koupit knihu za 3.99€"));
	}

	@Test
	public void paidBookIsStoredAndTheListShowsItBought() throws Exception {
		Activity main = startRestored();
		// Marks the book's product id as paid before the click; the buy label disappearing from
		// the list is the sign the list redrew the book as bought.
		MarketBillingService.setPaid("b_2");
		click(main, "Koupit knihu za 3.99€");
		waitFor(() -> !screen(main).contains("Koupit knihu za 3.99€"));
		assertEquals(Arrays.asList("Platba za kuchařku Letní kuchařka byla úspěšne dokončena. Děkujeme."), notifications(main));
		assertEquals(1, purchased());
	}

	@Test
	public void chapterBoughtFromItsRecipesIsMarkedInTheChapterList() throws Exception {
		Activity main = startRestored();
		// c_21 is the product id of the Saláty chapter, the same chapter the notification names
		// below.
		MarketBillingService.setPaid("c_21");
		click(main, "Koupit kapitolu za 1.99€");
		CategoryActivity chapters = follow(main, CategoryActivity.class);
		click(chapters, "Saláty");
		RecipeList recipes = follow(chapters, RecipeList.class);
		click(recipes, "Okurkový salát");
		// A recipe of an unbought chapter opens an offer dialog whose positive button starts the
		// chapter purchase; the chapter list, still open beneath the recipe list, must then show
		// it as bought.
		waitForDialog("Kapitola není zakoupena").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen(chapters).contains("Zakoupeno"));
		assertEquals(Arrays.asList("Platba za kapitolu Saláty byla úspěšne dokončena. Děkujeme."), notifications(main));
		assertEquals(1, purchased());
	}

	@Test
	public void buyButtonsOfTheChapterAndRecipeListsReachTheMarket() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		click(main, "Koupit kapitolu za 1.99€");
		CategoryActivity chapters = follow(main, CategoryActivity.class);
		click(chapters, "Koupit knihu za 3.99€");
		// Nothing is paid here, so every buy path ends in a refusal; waiting with contains rather
		// than on a count lets the three notifications accumulate.
		waitFor(() -> notifications(main).contains("Platba za kuchařku Letní kuchařka byla odmítnuta."));
		click(chapters, "Grilování");
		RecipeList recipes = follow(chapters, RecipeList.class);
		click(recipes, "Koupit kapitolu za 2.0€");
		waitFor(() -> notifications(main).contains("Platba za kapitolu Grilování byla odmítnuta."));
		// The same CategoryActivity instance is clicked again after a recipe list was opened from
		// it, so a second recipe list is followed from it.
		click(chapters, "Saláty");
		RecipeList salads = follow(chapters, RecipeList.class);
		click(salads, "Okurkový salát");
		waitForDialog("Kapitola není zakoupena").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> notifications(main).contains("Platba za kapitolu Saláty byla odmítnuta."));
		// Each notification opens its own chapter.
		Map<String, Integer> opens = new HashMap<String, Integer>();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Maps each notification text to the "id" extra of the intent its contentIntent would
			// start; 0 is the default when the extra is absent, which would fail the checks below.
			opens.put(String.valueOf(shadowOf(notification).getContentText()),
					shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("id", 0));
		}
		// Grilování maps to 22 and Saláty to 21, the id paired with c_21 in the purchase test
		// above.
		assertEquals(22, (int) opens.get("Platba za kapitolu Grilování byla odmítnuta."));
		assertEquals(21, (int) opens.get("Platba za kapitolu Saláty byla odmítnuta."));
	}

	@Test
	public void missingMarketShowsThatPaymentsAreNotSupported() throws Exception {
		// With binding to the billing action refused, a plain start is enough for the
		// unsupported-payments dialog to appear.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		start(OFFER, AlertDialog.BUTTON_POSITIVE);
		waitForDialog("Platby pomocí služby Google Play nejsou podporovány.");
	}

	@Test
	public void transactionsAreRestoredOnce() throws Exception {
		// c_21 is paid before startup, so the restore during the first start stores exactly one
		// purchase.
		MarketBillingService.setPaid("c_21");
		Activity main = startRestored();
		assertEquals(1, purchased());
		// c_22 is marked paid only after the restore is done, then the main screen is opened again
		// with the same intent and the main looper drained.
		MarketBillingService.setPaid("c_22");
		open(MainActivity.class, main.getIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The count stays at 1, so reopening did not restore transactions a second time.
		assertEquals(1, purchased());
	}
}
