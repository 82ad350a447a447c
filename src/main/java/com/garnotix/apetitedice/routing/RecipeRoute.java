/*
 * Builds routes to RecipeList, each adding FLAG_ACTIVITY_REORDER_TO_FRONT and a "type" extra with
 * the MenuItem name, plus extras that depend on the constructor: a category "id" with either an
 * "is_package" flag or a "title", a "season" string, or an int array under "recipe_ids".
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.RecipeList;
import com.garnotix.apetitedice.view.components.MenuItem;

class RecipeRoute extends Route {
	public RecipeRoute(Context context, MenuItem type, int category_id, boolean isPackage) {
		super(RecipeList.class, context);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		this.extras.putString("type", type.name());
		this.extras.putInt("id", category_id);
		this.extras.putBoolean("is_package", isPackage);
	}
	
	public RecipeRoute(Context context, MenuItem type) {
		super(RecipeList.class, context);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		this.extras.putString("type", type.name());
	}
	
	public RecipeRoute(Context context, MenuItem type, String season) {
		super(RecipeList.class, context);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		this.extras.putString("type", type.name());
		this.extras.putString("season", season);
	}
	
	public RecipeRoute(Context context, MenuItem type, int category_id, String title) {
		super(RecipeList.class, context);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		this.extras.putString("type", type.name());
		this.extras.putInt("id", category_id);
		this.extras.putString("title", title);
	}

	/**
	 * Always sets type to Search and adds the flag after the extras; that order is harmless
	 * because extras reach the intent only in route(Context) or getIntent().
	 */
	public RecipeRoute(Context context, int[] recipeIds) {
		super(RecipeList.class, context);
		this.extras.putString("type", MenuItem.Search.name());
		this.extras.putIntArray("recipe_ids", recipeIds);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

}
