/*
 * Checks the data rules behind the screens, on the database a normal start has filled. Models read
 * rows by id, the recipe-by-tag query is run, and a season's image list is built.
 * SynchronizationManager is fed JSON directly with a listener that never cancels. DownloadFile and
 * MultimediaCache are pointed at a local HttpServer from twoParts, whose reply arrives in two
 * chunks with a pause between them, so readers must join partial reads. Static URLs are replaced
 * for these tests; DownloadFile's is put back in a finally block.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.DatabaseAdapter;
import com.garnotix.apetitedice.db.DownloadFile;
import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.db.RecipeTagModel;
import com.garnotix.apetitedice.db.SeasonModel;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.model.Tag;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.tools.ProgressDialogListener;
import com.garnotix.apetitedice.tools.SynchronizationManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data rules behind the screens: models, sync, plain downloads and the image cache, after a start. */
@RunWith(RobolectricTestRunner.class)
public class DataTest extends AppTest {

	/**
	 * Runs the normal start with the offer accepted, so the database holds the book data, and
	 * returns the application's adapter.
	 */
	static DatabaseAdapter started() throws Exception {
		start(OFFER, AlertDialog.BUTTON_POSITIVE);
		return ApetitApplication.getInstance().getDbAdapter();
	}

	@Test
	public void modelsReadTheirRowsAndRecipesByTagWithoutText() throws Exception {
		DatabaseAdapter adapter = started();
		Season spring = (Season) new Model<Season>(adapter, "season", "idseason", Season.class)
				.selectObject("idseason = ?", new String[] {"1"});
		assertEquals("Jarní kuchařka", spring.getName_season());

		Tag soup = new Model<Tag>(adapter, "tag", "idtag", Tag.class).getObjectById("2");
		// Asks for recipes of tag 2 alone, passing null and the id string "11,12" as the remaining
		// arguments; two recipes come back.
		TreeSet<Recipe> soups = new RecipeTagModel(adapter).getRecipeByTag(new ArrayList<Tag>(Arrays.asList(soup)), null, "11,12");
		assertEquals(2, soups.size());
	}

	@Test
	public void imagesOfABookWithoutPublicChaptersStillListItsTips() throws Exception {
		DatabaseAdapter adapter = started();
		// Clearing the public flag on every chapter of season 1 must still leave the tip and book
		// images in that season's image list.
		adapter.getDb().execSQL("update category set public_category = 0 where season_idseason = 1");
		ArrayList<String> images = new SeasonModel(adapter).getAllImages(1);
		assertTrue(String.valueOf(images), images != null && images.containsAll(Arrays.asList("tip1.png", "book1.png")));
	}

	/**
	 * Never reports a cancel and ignores every progress callback, so a synchronize call runs to
	 * its end or to an exception.
	 */
	static final ProgressDialogListener LISTENER = new ProgressDialogListener() {
		public boolean isCanceled() {
			return false;
		}

		public void onChangeMessage(String message) {
		}

		public void onChangeTitle(String title) {
		}

		public void onChangeMax(int max) {
		}

		public void onChangeProgress(int state) {
		}
	};

	@Test
	public void syncKeepsEveryRowOfATableKeyedByIndexAndEndsAFailedRecipeTagTransaction() throws Exception {
		SQLiteDatabase db = started().getDb();
		SynchronizationManager sync = new SynchronizationManager(db, RuntimeEnvironment.getApplication(), false);
		JSONObject tags = new JSONObject();
		// Builds a tag table keyed by the strings "0" to "2" instead of an array, holding ids 10
		// to 12; all three rows must be stored.
		for (int i = 0; i < 3; i++) {
			tags.put(String.valueOf(i), new JSONObject().put("idtag", 10 + i).put("name_tag", "Štítek " + i).put("tag_idtag", 1));
		}
		sync.synchronize(new JSONObject().put("data", new JSONObject().put("tag", tags)), 0, LISTENER);
		assertEquals(3, count("tag where idtag >= 10"));

		JSONObject recipe = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/content/tables/recipe.json")),
				StandardCharsets.UTF_8)).getJSONObject(0);
		// The recipe JSON is read from the repository file before the server stops, so
		// synchronizing a recipe fails on its recipe_tag request with an ApiException.
		server.stop();
		try {
			sync.synchronize(new JSONObject().put("data", new JSONObject().put("recipe", new JSONArray().put(recipe))), 0, LISTENER);
			// Reached only if synchronize returned normally, which fails the test.
			assertTrue("the recipe_tag request cannot succeed", false);
		} catch (ApiException expected) {
		}
		// After the failure no transaction may be left open on the database.
		assertFalse(db.inTransaction());
	}

	/** A server answering text, or a JSON error, in two parts with a pause between them. */
	static HttpServer twoParts(byte[] body, int split) throws Exception {
		// Sets Content-Length to the full body, then sends split bytes, flushes, sleeps 300 ms and
		// sends the rest, so the client sees two separate reads. An interrupt only shortens the
		// pause.
		return serve(exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, split);
			out.flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			out.write(body, split, body.length - split);
			out.close();
		});
	}

	@Test
	public void plainDownloadKeepsCharactersSplitBetweenReadsAndAnUnreachableOneGivesNothing() throws Exception {
		// "ř" is two bytes in UTF-8, so 1000 of them make 2000 bytes; splitting at 1001 cuts the
		// 501st character in half, and the text only matches if bytes are joined before decoding.
		String text = "ř".repeat(1000);
		HttpServer http = twoParts(text.getBytes(StandardCharsets.UTF_8), 1001);
		// The static allRecipe URL is swapped by reflection to reach the local server, and
		// restored in the finally block.
		java.lang.reflect.Field url = field(DownloadFile.class, "allRecipe");
		Object fixed = url.get(null);
		try {
			url.set(null, "http://127.0.0.1:" + http.getAddress().getPort() + "/recipe");
			assertEquals(text, DownloadFile.getAllRecipe());
			http.stop(0);
			// Once the server is gone the download gives an empty string rather than throwing.
			assertEquals("", DownloadFile.getAllRecipe());
		} finally {
			url.set(null, fixed);
			http.stop(0);
		}
	}

	@Test
	public void aJsonErrorInPlaceOfAnImageIsNotCached() throws Exception {
		started();
		// A JSON error body, split after 10 bytes, is served in place of an image.
		HttpServer http = twoParts("{\"error\": \"image not found\"}".getBytes(StandardCharsets.UTF_8), 10);
		try {
			DataUtils.API_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			MultimediaCache cache = MultimediaCache.getInstance(RuntimeEnvironment.getApplication());
			// precacheBitmap must report false and must leave no cache file behind for the name.
			assertFalse(cache.precacheBitmap("missing.png"));
			assertFalse(cache.getCacheFile("missing.png").exists());
		} finally {
			http.stop(0);
		}
	}
}
