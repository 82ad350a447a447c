/*
 * Serves the category table through the generic Model base and runs raw SQL over recipe and
 * recipe_image to derive per-category counts, recipe lists and image files. Every cursor opened
 * here is closed in a finally block.
 */
package com.garnotix.apetitedice.db;

import android.database.Cursor;

import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;
import java.util.ArrayList;

import org.acra.ErrorReporter;

/**
 * A model class for a category table.
 */
public class CategoryModel extends Model<Category> {

	public CategoryModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, "category", "idcategory", Category.class);
	}

	/**
	 * Only row counts are used, never row data; both queries skip deleted and non-public recipes,
	 * the first count fills both the public and the total count, and rows with type_recipe 2 give
	 * the video count.
	 */
	public void LoadDetails(Category cat) throws SecurityException, 
			ParseException, IllegalAccessException, InstantiationException, ApiException {
	
		Cursor c =dbAdapter.getReadableDb().rawQuery(
			"select rec.* from recipe rec where rec.delete_recipe = 0 AND rec.category_idcategory=? AND rec.public_recipe = 1", 
			new String[] {""+cat.getIdcategory()});
		int pubCount = 0;
		int videoCount = 0;
		try {
			pubCount = c.getCount();
		}
		finally {
			c.close();
		}
		
		c =dbAdapter.getReadableDb().rawQuery(
				"select rec.* from recipe rec where rec.delete_recipe = 0 AND rec.category_idcategory=? AND rec.type_recipe = ? AND rec.public_recipe = 1", 
				new String[] {""+cat.getIdcategory(), "2"});

		try {
			videoCount = c.getCount();
		}
		finally {
			c.close();
		}
		
		cat.setPublic_recipe_count(pubCount);
		cat.setRecipe_count(pubCount);
		cat.setVideo_recipe_count(videoCount);
	}

	/**
	 * Unlike LoadDetails this includes non-public recipes; RecipesModel maps each row, and the
	 * array is sized by the cursor's count.
	 */
	public Recipe[] RecipesInCategory(Category cat) throws SecurityException, 
			ParseException, IllegalAccessException, InstantiationException, ApiException {
		
		Cursor c =dbAdapter.getReadableDb().rawQuery(
			"select rec.* from recipe rec where rec.delete_recipe = 0 AND rec.category_idcategory=?", 
			new String[] {""+cat.getIdcategory()});

		RecipesModel model = new RecipesModel(this.dbAdapter);
		try {
			Recipe[] recps = model.getAllFromCursor(c).toArray(new Recipe[c.getCount()]);
			return recps;
		} finally {
			c.close();
		}
	}

	/**
	 * Return the image files of the public recipes in the given category.
	 */
	public ArrayList<String> getAllImages(int idcategory) {
		ArrayList<String> list = new ArrayList<String>();
		
		Cursor recipeImages = null;
		try {
			recipeImages = dbAdapter.getReadableDb().rawQuery(
				"select recim.name_recipeimage, recim.file_recipeimage from "
				+ "recipe rec, recipe_image recim where rec.category_idcategory = ? "
				+ "and rec.idrecipe = recim.recipe_idrecipe and rec.delete_recipe = 0 and rec.public_recipe = 1",
				new String[] {String.valueOf(idcategory)});
			
			if (recipeImages == null)
				return list;
			
			// Only the file column is collected, although the name column is selected too.
			while (recipeImages.moveToNext()) {
				list.add(recipeImages.getString(
						recipeImages.getColumnIndexOrThrow("file_recipeimage")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorReporter.getInstance().handleException(ex);
			// On any error the result is null rather than a partial list, so callers must handle
			// null as well as empty.
			return null;
		} finally {
			if (recipeImages != null) {
				recipeImages.close();
			}
		}
		
		return list;
	}

	/**
	 * Looks up the recipe's category id and loads it through getObjectById; returns null when no
	 * recipe matches or when any error is reported.
	 */
	public Category getForRecipe(int idrecipe) {
		Category c = null;
		try {
			Cursor recipeData = dbAdapter.getReadableDb().query("recipe", 
					new String[] {"category_idcategory",}, 
					"idrecipe=?", new String[] { String.valueOf(idrecipe) } , 
					null, null, null);
			try {
				if (recipeData.moveToNext()) {
					int idcategory = recipeData.getInt(0);
					c = getObjectById(String.valueOf(idcategory));
				}
			}
			finally {
				recipeData.close();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			ErrorReporter.getInstance().handleException(ex);
		}
		return c;
	}
}
