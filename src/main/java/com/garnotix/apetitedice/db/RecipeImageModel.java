/*
 * Table access for recipe_image, reading the eight listed columns through the default reflection
 * mapping, with idrecipeimage as primary key.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.RecipeImage;

public class RecipeImageModel extends Model<RecipeImage>{
	public final static String recipe_image_table = "recipe_image";

	public RecipeImageModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, recipe_image_table, RecipeImage.class);
		primaryKeyName = "idrecipeimage";
		cols = new String[] {"idrecipeimage", "recipe_idrecipe", "name_recipeimage", "file_recipeimage",
				"width_recipeimage", "height_recipeimage", "added_recipeimage", 
		        "updated_recipeimage"};
		primaryKeyName = cols[0];
	}

}
