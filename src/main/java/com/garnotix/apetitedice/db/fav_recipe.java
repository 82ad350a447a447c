/*
 * Holds a single recipe id, read and written through its accessors.
 */
package com.garnotix.apetitedice.db;

class fav_recipe {
	int recipe_idrecipe;

	public fav_recipe(int id) {
		recipe_idrecipe = id;
	}

	public void setRecipe_idrecipe(int id) {
		recipe_idrecipe = id;
	}

	public int getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
}
