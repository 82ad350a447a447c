/*
 * Table access for recipe_step that maps rows and content values by hand instead of by reflection,
 * using the column order in cols.
 */
package com.garnotix.apetitedice.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnotix.apetitedice.model.RecipeStep;

public class RecipeStepModel extends Model<RecipeStep> {
	public final static String recipe_step_table = "recipe_step";
	public RecipeStepModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, recipe_step_table, RecipeStep.class);
		// The index order here is shared by both hand-written mappings.
		cols = new String[] {
                "idrecipestep",
                "recipe_idrecipe",
                "description_recipestep",
                "position_recipestep"
        };
        primaryKeyName = cols[0];
    }

    /**
     * Reads by position, so the cursor's columns must come in cols order, as queries built from
     * cols provide.
     */
    @Override
    public RecipeStep fillNextByCursor(Cursor cursor) {
        RecipeStep part = new RecipeStep();
        part.setIdrecipestep(cursor.getInt(0));
        part.setRecipe_idrecipe(cursor.getInt(1));
        part.setDescription_recipestep(cursor.getString(2));
        part.setPosition_recipestep(cursor.getInt(3));
        return part;
	}
    /**
     * Includes idrecipestep; Insert still drops it because autoGeneratePrimaryKey stays true.
     */
    @Override
    public ContentValues toContentValues(RecipeStep step){
        ContentValues vals = new ContentValues();
        vals.put(cols[0], step.getIdrecipestep());
        vals.put(cols[1], step.getRecipe_idrecipe());
        vals.put(cols[2], step.getDescription_recipestep());
        vals.put(cols[3], step.getPosition_recipestep());
        return vals;
    }

}
