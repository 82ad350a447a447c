/*
 * Checks the frame shared by every screen: the left menu, search, the font bar, the sponsor bar
 * and notifications. Each test starts the main screen with the offer accepted and acts on views
 * the frame adds to it. The search helper opens the search bar only when it is hidden and types a
 * query; the suggestion list, the find button and the detail tag search then act on that text.
 * Notifications are raised by firing the first scheduled alarm by hand. Where a notification ends
 * up depends on whether a screen is open: the open screen's notification frame, or the system
 * notification area.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotix.apetitedice.view.MuseoEditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The frame around every screen: left menu, search, font bar, sponsor bar and notifications. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends AppTest {
	/**
	 * The menu entries in display order; index i pairs with screens[i] in the first test.
	 */
	static final List<String> MENU = Arrays.asList("Kuchařky", "Tipy a triky", "Inspirace", "Nákupní seznam",
			"Oblíbené", "Poznámky", "O nás");

	@Test
	public void leftMenuShowsCountsAndTheFlagAndOpensEachScreen() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// A note inserted straight into the notes table gives the Poznámky row a count of 1.
		ContentValues note = new ContentValues();
		note.put("title_notes", "Koupit mouku");
		ApetitApplication.getInstance().getDbAdapter().getDb().insert("notes", null, note);
		// onKeyDown with the menu key must be handled, returning true, and it opens the left menu.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		ListView menu = (ListView) main.findViewById(R.id.menu);
		waitFor(() -> menu.getChildCount() == 7);
		List<String> texts = texts(menu);
		// The count view sits inside the Poznámky row, so its "1" appears between Poznámky and O
		// nás in the text list.
		assertEquals(Arrays.asList("Kuchařky", "Tipy a triky", "Inspirace", "Nákupní seznam", "Oblíbené", "Poznámky", "1",
				"O nás"), texts);
		assertEquals("1", ((TextView) menu.getChildAt(5).findViewById(R.id.left_slide_menu_count)).getText().toString());
		// Row 0 shows the flag and row 1 hides it.
		assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.menu_flag).getVisibility());
		assertEquals(View.INVISIBLE, menu.getChildAt(1).findViewById(R.id.menu_flag).getVisibility());
		Class<?>[] screens = {MainActivity.class, CategoryActivity.class, RecipeList.class, ShoppingList.class,
				RecipeList.class, NotesList.class, AboutUs.class};
		// getNextStartedActivity takes each started intent off the queue, so each pass checks only
		// the screen its own click started; Inspirace and Oblíbené both open RecipeList.
		for (int i = 0; i < 7; i++) {
			click(main, MENU.get(i));
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutUsOpensFromTheMenu() throws Exception {
		Activity main = BrowsingTest.menu(start(OFFER, AlertDialog.BUTTON_POSITIVE), "O nás");
		AboutUs about = follow(main, AboutUs.class);
		assertTrue(screen(about).contains("Kuchařka – recepty, tipy a triky na každý den."));
	}

	/**
	 * Clicks searchBtn only while the bar is not visible, so calling search again reuses the bar
	 * already open.
	 */
	static Activity search(Activity activity, String text) {
		if (activity.findViewById(R.id.searchBar).getVisibility() != View.VISIBLE) {
			activity.findViewById(R.id.searchBtn).performClick();
		}
		((EditText) activity.findViewById(R.id.searchInput)).setText(text);
		return activity;
	}

	@Test
	public void typingSuggestsRecipesOfBoughtChaptersAndOneOpensItsRecipe() throws Exception {
		// "polevka" without diacritics still matches both soups, which belong to the bought
		// chapter.
		Activity main = search(start(OFFER, AlertDialog.BUTTON_POSITIVE), "polevka");
		ListView suggestions = (ListView) main.findViewById(R.id.searchInsinuation);
		waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getChildCount() == 2);
		assertTrue(texts(suggestions).containsAll(Arrays.asList("Česneková polévka", "Bramborová polévka")));
		// "salat" matches only a recipe of an unbought chapter, so the suggestion list is hidden.
		search(main, "salat");
		waitFor(() -> suggestions.getVisibility() == View.GONE);
		search(main, "bramb");
		waitFor(() -> texts(suggestions).equals(Arrays.asList("Bramborová polévka")));
		click(main, "Bramborová polévka");
		// The single suggestion opens the detail of recipe 102.
		assertEquals(102, follow(main, RecipeDetail.class).getIntent().getIntExtra("idrecipe", 0));
	}

	@Test
	public void findOpensOneResultOrTheListOrSaysNothingWasFound() throws Exception {
		// A single match opens its detail straight away (101); two matches open a list titled
		// "Nalezené recepty".
		Activity main = search(start(OFFER, AlertDialog.BUTTON_POSITIVE), "česnek");
		main.findViewById(R.id.findBtn).performClick();
		assertEquals(101, follow(main, RecipeDetail.class).getIntent().getIntExtra("idrecipe", 0));
		search(main, "polévka").findViewById(R.id.findBtn).performClick();
		RecipeList found = follow(main, RecipeList.class);
		List<String> texts = BrowsingTest.shows(found, "Bramborová polévka");
		assertTrue(texts.toString(), texts.contains("Nalezené recepty") && texts.contains("Česneková polévka"));
		search(main, "hladka").findViewById(R.id.findBtn).performClick();
		// "hladka" also has a single match and opens recipe 103.
		assertEquals(103, follow(main, RecipeDetail.class).getIntent().getIntExtra("idrecipe", 0));
		search(main, "okurkový").findViewById(R.id.findBtn).performClick();
		// "okurkový" matches only a recipe of an unbought chapter, so a toast reports no result
		// and no screen starts.
		assertEquals("Nebyl nalezen žádný recept.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void detailSearchFiltersByTickedTags() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// The search bar builds its tag sections on its own thread; holding the database until
		// the search screen is laid out makes them arrive on a screen already on show.
		android.database.sqlite.SQLiteDatabase db = ApetitApplication.getInstance().getDbAdapter().getDb();
		db.beginTransaction();
		search(main, "");
		shadowOf(Looper.getMainLooper()).idle();
		db.endTransaction();
		// The detail button shows the tag sections: two headings and three tags, five texts in
		// all.
		main.findViewById(R.id.detailFindBtn).performClick();
		View tags = main.findViewById(R.id.detailSearch);
		waitFor(() -> texts(tags).size() == 5);
		assertEquals(Arrays.asList("Druh jídla", "Dezert", "Polévka", "Doba přípravy", "Do 30 minut"), texts(tags));
		// Ticking Dezert alone finds recipe 103.
		click(main, "Dezert");
		main.findViewById(R.id.findBtn).performClick();
		assertEquals(103, follow(main, RecipeDetail.class).getIntent().getIntExtra("idrecipe", 0));
		// With Dezert still ticked, also ticking "Do 30 minut" leaves no recipe matching both.
		click(main, "Do 30 minut");
		main.findViewById(R.id.findBtn).performClick();
		assertEquals("Nebyl nalezen žádný recept.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontBarResizesTheRecipeText() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup();
		TextView description = (TextView) detail.findViewById(R.id.recipe_description);
		TextView step = (TextView) detail.findViewById(R.id.step_text);
		TextView ingredient = (TextView) detail.findViewById(10111);
		float normal = description.getTextSize();
		float stepNormal = step.getTextSize();
		float ingredientNormal = ingredient.getTextSize();
		// The text button shows the font bar; "bigger" must enlarge the description, the step text
		// and the ingredient view together.
		detail.findViewById(R.id.textBtn).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fontBar).getVisibility());
		detail.findViewById(R.id.font_bigger).performClick();
		assertTrue(description.getTextSize() > normal);
		assertTrue(step.getTextSize() > stepNormal);
		assertTrue(ingredient.getTextSize() > ingredientNormal);
		MuseoEditText note = (MuseoEditText) detail.findViewById(R.id.notes_editor_edittext);
		float noteNormal = note.getTextSize();
		// The note editor is enlarged directly through setTextSizeIncreased rather than through
		// the bar.
		note.setTextSizeIncreased(2);
		assertTrue(note.getTextSize() > noteNormal);
		// After "bigger", a single "smaller" ends below the starting size, and "normal" returns to
		// it within 0.01.
		detail.findViewById(R.id.font_smaller).performClick();
		assertTrue(description.getTextSize() < normal);
		detail.findViewById(R.id.font_normal).performClick();
		assertEquals(normal, description.getTextSize(), 0.01);
	}

	@Test
	public void sponsorBarShowsTheAdOpensItsLinkAndRollsAway() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		ImageView ad = (ImageView) main.findViewById(R.id.sponsorBar_image);
		// After start the ad image already has a drawable, and tapping it starts a view of the
		// ad's link.
		assertNotNull(ad.getDrawable());
		ad.performClick();
		assertEquals("http://127.0.0.1/reklama", shadowOf(main).getNextStartedActivity().getDataString());
		// The roll button hides the sponsor bar's title.
		main.findViewById(R.id.sponsorBar_rollButton).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.sponsorBar_title).getVisibility());
	}

	@Test
	public void offlineSponsorBarShowsTheLastAd() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// With the server stopped and no network, a newly opened screen must still show the ad
		// shown last and open its link.
		server.stop();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity other = BrowsingTest.menu(main, "Tipy a triky");
		CategoryActivity tips = follow(other, CategoryActivity.class);
		ImageView ad = (ImageView) tips.findViewById(R.id.sponsorBar_image);
		assertNotNull(ad.getDrawable());
		ad.performClick();
		assertEquals("http://127.0.0.1/reklama", shadowOf(tips).getNextStartedActivity().getDataString());
	}

	/**
	 * Takes the first scheduled alarm, checks that it targets NotificationReceiver, and sends its
	 * PendingIntent directly, in place of the alarm going off.
	 */
	static void alarmFires() throws Exception {
		AlarmManager alarms = (AlarmManager) ApetitApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = shadowOf(alarms).getScheduledAlarms().get(0).operation;
		assertEquals(NotificationReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
		operation.send();
	}

	@Test
	public void notificationShowsInTheOpenScreenAndCloses() throws Exception {
		// While the main screen is open, the message appears in that screen's notification frame,
		// and "×" hides the frame again.
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		alarmFires();
		View frame = main.findViewById(R.id.notificationFrame);
		waitFor(() -> frame.getVisibility() == View.VISIBLE);
		assertEquals("Nové letní recepty jsou tu!", ((TextView) main.findViewById(R.id.notificationText)).getText().toString());
		click(main, "×");
		waitFor(() -> frame.getVisibility() == View.GONE);
	}

	@Test
	public void notificationWithNoScreenOpenStartsTheSplash() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		// After leaving the main screen no screen is open, so the message becomes a system
		// notification. Its intent starts SplashActivity with the message as an extra, and the
		// left screen's frame stays hidden.
		leave(main);
		alarmFires();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Nové letní recepty jsou tu!", intent.getStringExtra(SplashActivity.EXTRA_NOTIFICATION_MESSAGE));
		assertFalse(main.findViewById(R.id.notificationFrame).getVisibility() == View.VISIBLE);
	}
}
