package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.CategoryActivity;
import com.garnotix.apetitedice.RecipeDetail;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.components.MenuItem;

import org.acra.ErrorReporter;

/**
 * Routing
 * Handles the navigation via Intents
 */

public final class Router
{
	/**
	 * Recipe detail in video mode, brought to the front if it is already running.
	 */
	private static class RecipeVideoRoute extends Route {
		public RecipeVideoRoute(Context context, int id) {
			super(RecipeDetail.class, context);
			this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Uses toString() where the other routes use name(); the two match only while MenuItem
			// leaves toString unchanged.
			this.extras.putString("type", MenuItem.Videorecipe.toString());
			this.extras.putInt("idrecipe", id);
		}
	}
	
	/**
	 * Recipe detail with type goToNote; unlike RecipeVideoRoute, it adds no reorder flag.
	 */
	private static class RecipeDetailNote extends Route {
		public RecipeDetailNote(Context context, int idRecipe) {
			super(RecipeDetail.class, context);
			this.extras.putInt("idrecipe", idRecipe);
			this.extras.putString("type", MenuItem.goToNote.name());
		}
	}
	
	/**
	 * Load a Route to navigate.
	 * This steers the navigation to the designated route.
	 * @param route the route to start
	 */
	public static void route(Route route) {
		// An ApiException here only means the route had no context. It is reported and swallowed,
		// so the screen simply does not open.
		try {
			route.route();
		} catch( ApiException e ) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		}
	}

	/**
	 * This Route is to bring up the Category screen.
	 *
	 * @param context    Context of the requesting activitiy.
	 * @param type       Sets the category type.
	 * @return Route
	 */
	public static Route CategoryRoute(Context context, MenuItem type, int season, boolean isBought) {
		return new CategoryRoute(context, type, season, isBought);
	}


	/**
	 * This Route is to bring up the Category screen.
	 *
	 * @param context    Context of the requesting activitity.
	 * @param type       Sets the category type.
	 * @return Route
	 */
	public static Route CategoryRoute(Context context, MenuItem type, int season) {
		return new CategoryRoute(context, type, season);
	}
	
	/**
	 * This Route is to bring up the list of recipe categories.
	 * 
	 * @param context	Context of the requesting activitity.
	 * @param type		Sets the category type.
	 * 
	 * @return Route
	 */
	public static Route CategoryRoute(Context context, MenuItem type) {
		return new CategoryRoute(context, type);
	}

	/**
	 * This Route is to bring up the list of recipes.
	 *
	 * @param context    Context of the requesting activitity.
	 *
	 * @return Route
	 */
	public static Route RecipeRoute(Context context, MenuItem type, int category_id,
			boolean isPackage) {
		return new RecipeRoute(context, type, category_id, isPackage);
	}

	/**
	 * This Route is to bring up the list of recipes.
	 *
	 * @param context    Context of the requesting activitity.
	 *
	 * @return Route
	 */
	public static Route RecipeRoute(Context context, MenuItem type) {
		return new RecipeRoute(context, type);
	}
	
	/**
	 * This Route is to bring up the list of recipes.
	 * 
	 * @param context	Context of the requesting activitity.
	 * @param type		Sets the type of recipe list.
	 * @param season	Season passed to the recipe list.
	 * 
	 * @return Route
	 */
	public static Route RecipeRoute(Context context, MenuItem type, String season) {
		return new RecipeRoute(context, type, season);
	}
	

	/**
	 * Opens the recipe list in search mode with the given ids; the other overloads leave
	 * "recipe_ids" unset.
	 */
	public static Route RecipeRoute(Context context, int[] recipeIds) {
		return new RecipeRoute(context, recipeIds);
	}
	
	public static Route NotesListRoute(Context context) {
		return new NotesListRoute(context);
	}

	/**
	 * This Route is to bring up a single recipe with all details.
	 * 
	 * @param context	Context of the requesting activitity.
	 * @param idRecipe	Recipe id.
	 * 
	 * @return Route
	 */
	public static Route RecipeDetailRoute(Context context, int idRecipe) {
		return new RecipeDetailRoute(context, idRecipe);
	}
	
	/**
	 * Adds a type extra that the two-argument overload leaves out.
	 */
	public static Route RecipeDetailRoute(Context context, MenuItem type, int idRecipe) {
		return new RecipeDetailRoute(context, type, idRecipe);
	}
	
	public static Route AboutUsRoute(Context context) {
		return new AboutUsRoute(context);
	}
	
	public static Route TipRoute(Context context, int idtips) {
		return new TipRoute(context, idtips);
	}
	
	public static Route MainActivityRoute(Context context) {
		return new MainActivityRoute(context);
	}
	
	public static Route NotesEditorRoute(Context context, int note_id) {
		return new NotesEditorRoute (context, note_id);
	}
	
	public static Route ShoppingListRoute(Context context) {
		return new ShoppingListRoute(context);
	}

	/**
	 * Get a route, what directs to the recipe detail view for any given recipe.
	 *
	 * @param context    Context of the requesting activitity.
	 *
	 * @param id         Recipe id.
	 * @return Route
	 */
	public static Route RecipeVideoRoute(Context context, int id) {
		return new RecipeVideoRoute(context, id);
	}
	
	
	/**
	 * recipe_idrecipe is unboxed for the int constructor, so null throws NullPointerException.
	 */
	public static Route RecipeDetailNote(Context context, Integer recipe_idrecipe) {
		return new RecipeDetailNote(context, recipe_idrecipe);
	}
	
	public static Route Sponsored(Context context, Integer idsponsor) {
		return new SponsorRoute(context, idsponsor);
	}
	
	/**
	 * nextRoute is parcelled, so only its activity class, extras and transition flag reach the
	 * splash screen. A null duration throws on unboxing.
	 */
	public static Route SplashScreenIntermezzo(Context context, Route nextRoute, String splash_source, String landscapeSplashSource, String splash_url,
			Integer duration, String video) {
		return new SplashScreenIntermezzoRoute(context, nextRoute, splash_source, landscapeSplashSource, splash_url, duration, video);
	}

	/**
	 * The tag argument becomes the "title" extra of the recipe list.
	 */
	public static Route RecipeRoute(CategoryActivity context, MenuItem type, int category, String tag) {
		return new RecipeRoute(context, type, category, tag);
	}

	public static Route WebBrowserRoute(String url) {
		return new WebBrowserRoute(url);
	}
}
