/*
 * Table access for recipe_tag rows pairing a tag with a recipe, keyed by idrecipetag;
 * RecipeTagModel uses it to convert its tag query rows.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.RecipeTag;

public class RecipeTagRowModel extends Model<RecipeTag> {
	public final static String mTableName = "recipe_tag";
	public RecipeTagRowModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, mTableName, RecipeTag.class);
		cols = new String[] {
				"idrecipetag",
				"tag_idtag",
				"recipe_idrecipe"
			};
		primaryKeyName = cols[0];
	}
}
