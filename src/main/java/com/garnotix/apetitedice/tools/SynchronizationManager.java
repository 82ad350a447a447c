/*
 * Downloads table rows from the API and writes them into a local SQLite database, reporting
 * progress through a ProgressDialogListener. Data either arrives as a bundle keyed by table name
 * and passed to synchronize, or is fetched per table by loaddata. Both paths reach the two sync
 * overloads, which write one transaction per table and hand each row to syncJSON. Recipes are
 * expanded into their child tables, and their ids are collected so that their recipe_tag rows can
 * be fetched once the bundle is done. The progress counter and that id list are instance state, so
 * concurrent calls on one instance would share them.
 */
package com.garnotix.apetitedice.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Ingredients;
import com.garnotix.apetitedice.model.Making;
import com.garnotix.apetitedice.model.Material;
import com.garnotix.apetitedice.model.Portioned;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.RecipeImage;
import com.garnotix.apetitedice.model.RecipeMaking;
import com.garnotix.apetitedice.model.RecipePart;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.model.Tips;
import com.garnotix.apetitedice.model.Unit;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizationManager {

	private SQLiteDatabase db;
	private Context context;
	/**
	 * When true, image columns found in synced rows are also precached through MultimediaCache.
	 */
	private boolean loadImages;
	/**
	 * Running progress value shared by both sync overloads; each processed row raises it by one.
	 */
	private int actualProgress;

	private static String TAG = SynchronizationManager.class.getSimpleName();

	public SynchronizationManager(SQLiteDatabase db, Context context) {
		this.db = db;
		this.loadImages = false;
		this.context = context;
	}

	public SynchronizationManager(SQLiteDatabase db, Context context,
			boolean loadImages) {
		this.db = db;
		this.loadImages = loadImages;
		this.context = context;
	}

	/**
	 * Comma-terminated list of recipe ids seen during the current synchronize call, e.g. "5,7,".
	 */
	private StringBuilder synchronizedRecipes = new StringBuilder();

	public void synchronize(JSONObject data, int max,
			ProgressDialogListener dialog) throws ApiException {
		// Progress continues counting up from max rather than from zero.
		actualProgress = max;
		// Clears ids left over from a previous call, so only this bundle's recipes get their tags
		// fetched.
		synchronizedRecipes.setLength(0);
		try {
			JSONObject jsonObject = data.getJSONObject("data");
			for (Iterator<?> tables = jsonObject.keys(); tables.hasNext();) {
				
				String table = (String) tables.next();
				
				// dialog must be non-null. Cancellation is checked before each table, and
				// returning here also skips the recipe_tag fetch.
				if (dialog.isCanceled()) {
					return;
				}
				
				if (jsonObject.get(table) instanceof JSONObject) {
					JSONObject jsO = jsonObject.getJSONObject(table);
					if ("tip".equals(table)) {
						table = "tips";
					}
					sync(table, jsO, dialog);

				} else if (jsonObject.get(table) instanceof JSONArray) {
					JSONArray jsA = jsonObject.getJSONArray(table);
					if ("tip".equals(table)) {
						table = "tips";
					}
					sync(table, jsA, dialog);
				}
			}
			
			// Drops the trailing comma, so "5,7," is requested as "5,7". The matching recipe_tag
			// rows are then loaded inside their own transaction.
			if (synchronizedRecipes.length() > 0) {
				db.beginTransaction();
				try {
					loaddata("recipe_tag", "recipe_idrecipe", synchronizedRecipes.substring(0, synchronizedRecipes.length()-1), null);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
		} catch (SecurityException e) {
			throw new ApiException(e);
		} catch (JSONException e) {
			throw new ApiException(e);
		} catch (ParseException e) {
			throw new ApiException(e);
		} catch (IllegalAccessException e) {
			throw new ApiException(e);
		} catch (InstantiationException e) {
			throw new ApiException(e);
		} catch (IOException e) {
			throw new ApiException(e);
		} finally {
			System.gc();
		}
	}

	/**
	 * Fetches each table listed in the data mapping in turn, resetting progress to zero before
	 * each one so the counter runs per table.
	 */
	@SuppressWarnings("rawtypes")
	public void loaddata(ProgressDialogListener listener) throws IOException,
			JSONException, SecurityException, ParseException,
			IllegalAccessException, InstantiationException, ApiException {

		Set<String> keySet = DataUtils.getDataMapping().keySet();

		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			String table = (String) iterator.next();
			Log.i(TAG, "Loading data for table " + table);
			actualProgress = 0;
			loaddata(table, null, null, listener);
		}
	}

	public void loaddata(String table, String whereColumn, String whereValues,
			ProgressDialogListener listener) throws IOException,
			JSONException, SecurityException, ParseException,
			IllegalAccessException, InstantiationException, ApiException {

		int idx = 0;
		JSONObject jsonObject = null;

		// Repeats the request while no object came back, at most three times. Each getResponse
		// call also retries internally before throwing ApiException.
		do {
			long httpStart = System.currentTimeMillis();

			ApiConnection connection = new ApiConnection(DataUtils.API_URL,
					"data");
			connection.parameters().put("app_id", "YOUR_APP_ID");
			connection.parameters().put("table", table);
			if (whereColumn != null) {
				connection.parameters().put("column", whereColumn);
				connection.parameters().put("values", whereValues);
			}
			jsonObject = connection.getResponse(DataUtils.getHttpClientInstance());

			long httpEnd = System.currentTimeMillis();

			Log.v(TAG, "HTTP request took: " + (httpEnd - httpStart) + " ms");
			idx++;
		} while (jsonObject == null && idx < 3);

		// Running out of attempts without an object ends in a bare IOException.
		if (jsonObject == null) {
			throw new IOException();
		}

		JSONArray jsonArray = jsonObject.getJSONArray("data");
		sync(table, jsonArray, listener);
	}

	/**
	 * Writes all rows of one table inside one transaction, which commits only after every row has
	 * succeeded. Any failure rolls the whole table back and is rethrown as ApiException. The
	 * listener may be null here.
	 */
	private void sync(String table, JSONArray jsO,
			ProgressDialogListener progressListener) throws ApiException {
		int count = 0;
		db.beginTransaction();
		try {
			int i = 0;
			try {
				for (; i < jsO.length(); i++) {
					Log.v(TAG, "Synchronizing " + table + " " + (i + 1) + "/"
							+ jsO.length());
					JSONObject jo = jsO.getJSONObject(i);
					syncJSON(table, jo);
					// Progress is reported after the row is written, so the value shown counts
					// finished rows.
					actualProgress++;
					if (progressListener != null) {
						progressListener.onChangeProgress(actualProgress);
					}
					count++;
				}
				Log.i(DataUtils.class.getName(), table + " imported " + count);
				db.setTransactionSuccessful();
			} catch (JSONException e) {
				throw new ApiException(e);
			} catch (ParseException e) {
				throw new ApiException(e);
			} catch (IllegalAccessException e) {
				throw new ApiException(e);
			} catch (InstantiationException e) {
				throw new ApiException(e);
			} catch (ApiException e) {
				throw new ApiException(e);
			}
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Reads rows stored under the keys "0", "1", and so on up to length()-1, so a gap in that run
	 * throws JSONException. Unlike the array overload, this one needs a non-null listener.
	 */
	private void sync(String table, JSONObject jsO, ProgressDialogListener loadDataProgressListener)
			throws JSONException, SecurityException, ParseException,
			IllegalAccessException, InstantiationException, ApiException {
		int i = 0;
		int count = 0;
		db.beginTransaction();
		try {
			for (i = 0; i < jsO.length(); i++) {
				Log.v(TAG, "Synchronizing " + table + " " + (i + 1) + "/"
						+ jsO.length());
				JSONObject jo = jsO.getJSONObject(i + "");
				syncJSON(table, jo);
				// Progress is reported before the increment here, so it lags the array overload by
				// one.
				loadDataProgressListener.onChangeProgress(actualProgress);
				actualProgress++;
				// On cancel the loop breaks before i is incremented, so i stays below length() and
				// the check below leaves the transaction uncommitted.
				if (loadDataProgressListener.isCanceled()) {
					break;
				}
				count++;
			}

			// Only a loop that ran to the end commits. After a cancel, endTransaction rolls back
			// every row of this table, including the one just written.
			if (i == jsO.length()) {
				db.setTransactionSuccessful();
			}

		} finally {
			db.endTransaction();
		}
		Log.i(DataUtils.class.getName(), table + " imported " + count);
	}

	/**
	 * Converts one JSON row and writes it with replaceOrThrow, which replaces a conflicting row
	 * and throws on other errors. Recipe rows go to syncRecipes. Package, category, season and
	 * tips rows keep only the columns named by their model class's declared fields. Rows for other
	 * tables keep every scalar member.
	 */
	private void syncJSON(String table, JSONObject jo) throws ParseException, IllegalAccessException, InstantiationException, ApiException, JSONException {
		ContentValuesExtended cv = ContentValuesExtended.createContentValuesFromJSON(jo);
		
		if (table.equals("recipe")) {
			syncRecipes(cv);
		} else {
			if (table.equals("package")) {
				db.replaceOrThrow(table, null, cv.filter(com.garnotix.apetitedice.model.Package.class.getDeclaredFields()));
			}
			else if (table.equals("category")) {
				db.replaceOrThrow(table, null, cv.filter(Category.class.getDeclaredFields()));
			}
			else if (table.equals("season")) {
				// Season rows store the package reference in a column named "packagee", so the
				// value is moved to that key before filtering.
				cv.contentValues().put("packagee", cv.contentValues().getAsString("package"));
				cv.contentValues().remove("package");
				ContentValues cv2 = cv.filter(Season.class.getDeclaredFields());
				db.replaceOrThrow(table, null, cv2);
			}
			else if (table.equals("tips")) {
				db.replaceOrThrow(table, null, cv.filter(Tips.class.getDeclaredFields()));
			}
			else {
				db.replaceOrThrow(table, null, cv.contentValues());
			}
				
			// The image column is named image_ plus the table name, e.g. image_category. It is
			// precached only when present, non-null and loadImages is set.
			if (cv.contentValues().containsKey("image_"+table) && cv.contentValues().getAsString("image_"+table) != null && loadImages) {
				MultimediaCache.getInstance(context).precacheBitmap(cv.contentValues().getAsString("image_"+table));
			}
		}
	}

	/**
	 * Writes one recipe and its nested data. The recipe, image and portion rows all come from the
	 * same flat map. Then the making, parts and steps arrays each replace the recipe's existing
	 * child rows; deleting the children first removes rows no longer sent for this recipe. Any
	 * exception is rethrown as ApiException.
	 */
	private void syncRecipes(ContentValuesExtended map) throws ApiException {
		try {
			// Remembering recipe ids for downloading of specific recipe_tag
			synchronizedRecipes.append(map.get("idrecipe"));
			synchronizedRecipes.append(',');
			
			if (loadImages) {
				if (map.contentValues().getAsString("name_recipeimage") != null)
					MultimediaCache.getInstance(context).precacheBitmap(map.contentValues().getAsString("name_recipeimage"));
				if (map.contentValues().getAsString("file_recipeimage") != null)
					MultimediaCache.getInstance(context).precacheBitmap(map.contentValues().getAsString("file_recipeimage"));
			}
			
			ContentValues cv = map.filter(Recipe.class.getDeclaredFields());
			// A copy of the title with diacritics removed is stored as title_recipe_wod;
			// ingredient names get the same treatment below.
			cv.put("title_recipe_wod", DataUtils.removeDiacritics(cv.getAsString("title_recipe")));
			
			db.replace("recipe", null, cv);
			db.replace("recipe_image", null, map.filter(RecipeImage.class.getDeclaredFields()));
			db.replace("portioned", null, map.filter(Portioned.class.getDeclaredFields()));
			
			db.delete("recipe_making", "recipe_idrecipe=?", new String[] { String.valueOf(map.get("idrecipe")) });
			if (map.get("making") instanceof ContentValuesExtended) {
				ContentValuesExtended making = ((ContentValuesExtended) map.get("making"));
				for (int i=0; i < making.getArrayCount(); i++) {
					if (making.getArrayElement(i) instanceof ContentValuesExtended) {
						ContentValuesExtended tmp = (ContentValuesExtended) making.getArrayElement(i);
						db.replace("recipe_making", null, tmp.filter(RecipeMaking.class.getDeclaredFields()));
						db.replace("making", null, tmp.filter(Making.class.getDeclaredFields()));
					}
				}
			}

			db.delete("recipe_part", "recipe_idrecipe=?", new String[] { String.valueOf(map.get("idrecipe")) });
			if (map.get("parts") instanceof ContentValuesExtended) {
				ContentValuesExtended parts = ((ContentValuesExtended) map.get("parts"));
				for (int i=0; i < parts.getArrayCount(); i++) {
					if (parts.getArrayElement(i) instanceof ContentValuesExtended) {
						ContentValuesExtended element = (ContentValuesExtended) parts.getArrayElement(i);
						db.replace("recipe_part", null, element.filter(RecipePart.class.getDeclaredFields()));

						// Each part's ingredients are cleared by part id before being reinserted,
						// as with the recipe's own children.
						db.delete("ingredients", "recipepart_idrecipepart=?", new String[] { String.valueOf(element.get("idrecipepart")) });
						if (element.get("ingredients") instanceof ContentValuesExtended) {
							ContentValuesExtended ingredients = ((ContentValuesExtended) element.get("ingredients"));
							for (int j=0; j < ingredients.getArrayCount(); j++) {
								if (ingredients.getArrayElement(j) instanceof ContentValuesExtended) {
									ContentValuesExtended element2 = (ContentValuesExtended) ingredients.getArrayElement(j);
									ContentValues cvI = element2.filter(Ingredients.class.getDeclaredFields());
									cvI.put("name_ingredients_wod", DataUtils.removeDiacritics(cvI.getAsString("name_ingredients")));
									db.replace("ingredients", null, cvI);
									// The same ingredient object also feeds the material and unit
									// tables, each filtered to its own model's fields.
									db.replace("material", null, element2.filter(Material.class.getDeclaredFields()));
									db.replace("unit", null, element2.filter(Unit.class.getDeclaredFields()));
								}
							}
						}
					}
				}
			}
			
			db.delete("recipe_step", "recipe_idrecipe=?", new String[] { String.valueOf(map.get("idrecipe")) });
			if (map.get("steps") instanceof ContentValuesExtended) {
				ContentValuesExtended steps = ((ContentValuesExtended) map.get("steps"));
				for (int i=0; i < steps.getArrayCount(); i++) {
					if (steps.getArrayElement(i) instanceof ContentValuesExtended) {
						ContentValuesExtended element = (ContentValuesExtended) steps.getArrayElement(i);
						// Step rows are written with every scalar member, without filtering.
						db.replace("recipe_step", null, element.contentValues());
					}
				}
			}
			
		} catch (SecurityException e) {
			throw new ApiException(e);
		} catch (ParseException e) {
			throw new ApiException(e);
		} catch (IllegalAccessException e) {
			throw new ApiException(e);
		} catch (InstantiationException e) {
			throw new ApiException(e);
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	/**
	 * A row counts as deleted when its flag equals 1. Sponsor rows use a column named "deleted",
	 * and other tables use delete_ plus the table name, e.g. delete_recipe.
	 */
	private boolean isDeleted(String table, JSONObject jObject)
			throws JSONException {
		if (!table.equals("sponsor")) {
			return jObject.getInt("delete_" + table) == 1;
		} else {
			return jObject.getInt("deleted") == 1;
		}
	}
}
