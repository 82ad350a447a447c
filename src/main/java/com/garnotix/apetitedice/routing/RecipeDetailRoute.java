/*
 * Builds routes to RecipeDetail carrying the recipe id under "idrecipe" and, in the second form,
 * the MenuItem name under "type"; neither constructor adds intent flags.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;

import com.garnotix.apetitedice.RecipeDetail;
import com.garnotix.apetitedice.view.components.MenuItem;

class RecipeDetailRoute extends Route {

	public RecipeDetailRoute(Context context, int idRecipe) {
		super(RecipeDetail.class, context);
		this.extras.putInt("idrecipe", idRecipe);
	}
	
	public RecipeDetailRoute(Context context, MenuItem type, int idRecipe) {
		super(RecipeDetail.class, context);
		this.extras.putInt("idrecipe", idRecipe);
		this.extras.putString("type", type.name());
	}
}
