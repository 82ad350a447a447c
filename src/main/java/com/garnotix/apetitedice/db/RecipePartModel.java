/*
 * Table access for recipe_part rows, each tied to a recipe through recipe_idrecipe, keyed by
 * idrecipepart and mapped by reflection.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.RecipePart;

public class RecipePartModel extends Model<RecipePart> {
	public final static String recipe_part_table = "recipe_part";
	public RecipePartModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, recipe_part_table, RecipePart.class);
		cols = new String[] {
				"idrecipepart",
				"recipe_idrecipe",
				"name_recipepart",
			};
		primaryKeyName = cols[0];
	}

}
