/*
 * Variant of PackageModel whose LoadDetails counts non-public recipes instead of public ones, plus
 * a query for priced public packages in a season.
 */
package com.garnotix.apetitedice.db;

import android.database.Cursor;

import com.garnotix.apetitedice.model.Package;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;

public class PackageModelPremiumContent extends PackageModel {

	public PackageModelPremiumContent(DatabaseAdapter adapter) {
		super(adapter);
	}
	@Override
	public void LoadDetails(Package pack1) throws ParseException,
			IllegalAccessException, ParseException, InstantiationException,
			SecurityException, ApiException {
		Recipe[] recps = RecipesInPackage(pack1);
		int all = recps.length;
		int video = 0;
		int premium_r = 0;
		// Only non-public recipes are counted, and video only among them; for 5 recipes with 2
		// public and one of the other 3 of type "2", the counts become 3, 5 and 1.
		for (Recipe recipe : recps) {
			if (!recipe.getPublic_recipe()){
				premium_r ++;
				if ("2".equals(recipe.getType_recipe()))
					video++;
			}
		}
		// The public_recipe_count field receives the non-public count here.
		pack1.setPublic_recipe_count(premium_r);
		pack1.setRecipe_count(all);
		pack1.setVideo_recipe_count(video);
		pack1.setRecipes(recps);
	}

	public Package[] getPremiumPackageInSeason(int season)
			throws ParseException, IllegalAccessException, ParseException,
			InstantiationException, SecurityException, ApiException {
		// group by p.idpackage leaves one row per package even when the joins yield several.
		Cursor c = dbAdapter
				.getDb()
				.rawQuery(
						"select p.* from package p, recipe r, package_season ps where p.idpackage = ps.package_idpackage AND p.public_package = 1 AND p.price_package > 0 AND p.delete_package = 0 AND ps.season_idseason = ? group by p.idpackage",
						new String[] { "" + season });
		PackageModel model = new PackageModel(dbAdapter);
		Package[] p = model.getAllFromCursor(c).toArray(new Package[c.getCount()]);
		c.close();
		return p;
	}
}
