package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.ApetitApplication;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.Tips;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;

/**
 * Trida pro operace nad favority.
 */
public class FavoriteModel{

	Model<fav_tips> fav_tipsM;
	Model<fav_recipe> fav_recipeM;
		
	public FavoriteModel(DatabaseAdapter dbAdapter) {
		
		// Keys are the recipe and tip ids themselves, and autoGeneratePrimaryKey is turned off for
		// both models.
		fav_tipsM = new Model<fav_tips>(dbAdapter, "fav_tip", "tips_idtips", fav_tips.class);
		fav_tipsM.autoGeneratePrimaryKey = false;
		fav_recipeM = new Model<fav_recipe>(dbAdapter, "fav_recipe", "recipe_idrecipe", fav_recipe.class);
		fav_recipeM.autoGeneratePrimaryKey = false;

	}

	/**
	 * metoda pro overeni jesli je recept oblibeny
	 * @param recipe
	 * @return true pokud je recept oblibeny
	 */
	public boolean getIsFavorite(Recipe recipe) {
		// A recipe is a favourite when any row with its id exists.
		return fav_recipeM.Count(fav_recipeM.primaryKeyName + " = ?",
				new String[] { "" + recipe.getIdrecipe() }) > 0;
	}

	/**
	 * metoda pro overeni jesli je tip oblibeny
	 * @param tip
	 * @return true pokud je tip oblibeny
	 */
	public boolean getIsFavorite(Tips tip) {
		return fav_tipsM.Count(fav_tipsM.primaryKeyName + " = ?",
				new String[] { "" +  tip.getIdtips()}) > 0;
	}
	
	/**
	 * metoda pro nastavovani, jesli je recept oblibeny
	 * @param recipe
	 * @param isFavourite
	 * @throws ApiException 
	 */
	public void setIsFavourite(Recipe recipe, boolean isFavourite) throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
		// Inserts or deletes and notifies only when the state really changes. Repeating the
		// current value does nothing and sends no notification.
		if (isFavourite && !getIsFavorite(recipe)) {
			fav_recipeM.Insert(new fav_recipe(recipe.getIdrecipe()));
			ApetitApplication.notifyRecipeFavoriteChange(recipe.getIdrecipe(),
					true);
		} else if (!isFavourite && getIsFavorite(recipe)) {
			fav_recipeM.DeleteByID(String.valueOf(recipe.getIdrecipe()));
			ApetitApplication.notifyRecipeFavoriteChange(recipe.getIdrecipe(),
					false);
		}
	}

	/**
	 * metoda pro nastavovani jesli je tip oblibeny
	 * @param tips
	 * @param isFavourite
	 * @throws ApiException 
	 */
	public void setIsFavourite(Tips tips, boolean isFavourite) throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
		if (isFavourite && !getIsFavorite(tips)) {
			fav_tipsM.Insert(new fav_tips(tips.getIdtips()));
			ApetitApplication.notifyTipFavoriteChange(tips.getIdtips(), true);
		} else if (!isFavourite && getIsFavorite(tips)) {
			fav_tipsM.DeleteByID(String.valueOf(tips.getIdtips()));
			ApetitApplication.notifyTipFavoriteChange(tips.getIdtips(), false);
		}
	}

}
