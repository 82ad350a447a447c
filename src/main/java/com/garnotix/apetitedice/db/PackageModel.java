/*
 * Package table access whose LoadDetails first fetches the package's recipes with
 * RecipesInPackage, then derives its counts from that same array, so the counts and the stored
 * list always come from one query.
 */
package com.garnotix.apetitedice.db;

import android.database.Cursor;

import com.garnotix.apetitedice.model.Package;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;

/**
 * Packages keyed by idpackage. LoadDetails fills in the derived recipe counts and the recipe list.
 */
public class PackageModel extends Model<Package>{

	public PackageModel(DatabaseAdapter adapter) {
		super(adapter, "package", "idpackage", Package.class);
	}

	public void LoadDetails(Package pack1) throws SecurityException, ParseException,
			IllegalAccessException, InstantiationException, ApiException {
		Recipe[] recps = RecipesInPackage(pack1);
		int all = recps.length;
		int video = 0;
		int public_r = 0;
		// A recipe of type "2" counts as video; the public and video counts are independent, so
		// one recipe can add to both.
		for (Recipe recipe : recps) {
			if ("2".equals(recipe.getType_recipe()))
				video++;
			if (recipe.getPublic_recipe())
				public_r ++;
		}
		pack1.setPublic_recipe_count(public_r);
		pack1.setRecipe_count(all);
		pack1.setVideo_recipe_count(video);
		pack1.setRecipes(recps);
	}

	public Recipe[] RecipesInPackage(Package pack1)
			throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		// Joins recipe_package to recipe, skipping recipes whose delete_recipe is not 0; the
		// package id is bound as text.
		Cursor c = dbAdapter
				.getDb()
				.rawQuery(
						"select rec.* from recipe rec, recipe_package cr where rec.idrecipe = cr.recipe_idrecipe AND rec.delete_recipe = 0 AND cr.package_idpackage=?",
						new String[] { pack1.getIdpackage() + "" });
		RecipesModel model = new RecipesModel(dbAdapter);
		// The cursor is closed only after conversion, since getAllFromCursor does not close it.
		Recipe[] recps = model.getAllFromCursor(c).toArray(new Recipe[c.getCount()]);
		c.close();
		return recps;
	}
}
