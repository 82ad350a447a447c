/*
 * Reads recipes from the "recipe" table and fills in each recipe's related records. Each loader
 * builds a child model on the same database adapter, selects rows by the recipe's id (or by its
 * portioned id) and stores the result on the recipe. The making loader also loads each making's
 * own details in turn, so one full load can run several queries.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.Portioned;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.RecipeImage;
import com.garnotix.apetitedice.model.RecipeMaking;
import com.garnotix.apetitedice.model.RecipePart;
import com.garnotix.apetitedice.model.RecipeStep;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;
import java.util.ArrayList;

public class RecipesModel extends Model<Recipe> {

	/**
	 * Shared table name, also passed to the base model as the table this model reads.
	 */
	public static final String recipe_table = "recipe";

	public RecipesModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, recipe_table, "idrecipe", Recipe.class);
	}

	/**
	 * Runs the five loaders in a fixed order. All but the portioned loader call toString on the
	 * recipe id, so that id must be non-null.
	 */
	public void LoadDetails(Recipe t) throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		loadImage(t);
		loadParts(t);
		loadSteps(t);
		loadMakings(t);
		loadPortioned(t);
	}

	public void loadImage(Recipe t) throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		RecipeImageModel pmodel = new RecipeImageModel(dbAdapter);
		// Only the first image row matching the recipe is kept on the recipe.
		RecipeImage part = pmodel.getFirstBySelect("recipe_idrecipe = " + t.getIdrecipe().toString(), null);
		t.setImages(part);
	}

	public void loadPortioned(Recipe t) throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		// A null foreign key clears the portioned field instead of calling toString on null.
		if (t.getPortioned_idportioned() == null)
			t.setPortioned(null);
		else {
			PortionedModel pmodel = new PortionedModel(dbAdapter);
			Portioned part = pmodel.getFirstBySelect("idportioned = " + t.getPortioned_idportioned().toString(), null);
			t.setPortioned(part);
		}
	}

	public void loadParts(Recipe t) throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		RecipePartModel pmodel = new RecipePartModel(dbAdapter);
		ArrayList<RecipePart> partsl = pmodel
				.getAllBySelect("recipe_idrecipe = " + t.getIdrecipe().toString(), null);
		// The array is sized to the list, so toArray fills and returns this same array.
		RecipePart[] partsa = new RecipePart[partsl.size()];
		t.setPart(partsl.toArray(partsa));
	}

	public void loadSteps(Recipe t) throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		RecipeStepModel pmodel = new RecipeStepModel(dbAdapter);
		ArrayList<RecipeStep> stepsl = pmodel
				.getAllBySelect("recipe_idrecipe = " + t.getIdrecipe().toString(), null);
		RecipeStep[] stepsa = new RecipeStep[stepsl.size()];
		t.setSteps(stepsl.toArray(stepsa));
	}

	public void loadMakings(Recipe t) throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		RecipeMakingModel pmodel = new RecipeMakingModel(dbAdapter);
		ArrayList<RecipeMaking> stepsl = pmodel
				.getAllBySelect("recipe_idrecipe=?", new String[] { t.getIdrecipe().toString() });
		RecipeMaking[] stepsa = new RecipeMaking[stepsl.size()];
		t.setMakings(stepsl.toArray(stepsa));
		// Each making then loads its own details, adding further queries for every making of the
		// recipe.
		for (RecipeMaking step : stepsa)
			pmodel.LoadDetails(step);
	}

}
