/*
 * Table access for recipe_making rows, which link a recipe to a making, plus LoadDetails to attach
 * the linked making.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.RecipeMaking;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;

public class RecipeMakingModel extends Model<RecipeMaking> {
	public final static String recipe_making_table = "recipe_making";
	public RecipeMakingModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, recipe_making_table, RecipeMaking.class);
		cols = new String[] {
				"idrecipemaking",
				"recipe_idrecipe",
				"making_idmaking",
				"time_recipemaking",
				"timetype_making"
			};
		primaryKeyName = cols[0];
	}
    /**
     * Looks up the making whose idmaking equals the row's making_idmaking and sets it, or null
     * when none exists; making_idmaking must be non-null.
     */
    public void LoadDetails(RecipeMaking e) throws SecurityException,
            ParseException, IllegalAccessException, InstantiationException, ApiException {
        MakingModel model = new MakingModel(dbAdapter);
        e.setMaking(model.getFirstBySelect("idmaking=?",
                new String[]{ e.getMaking_idmaking().toString() }));
    }

}
