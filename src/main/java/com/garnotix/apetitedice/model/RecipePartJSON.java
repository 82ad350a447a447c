/*
 * Holds a named recipe part together with its ingredients array, the shape nested inside
 * RecipeJSON's parts array.
 */
package com.garnotix.apetitedice.model;

public class RecipePartJSON {
	private Integer idrecipepart;
	private Integer recipe_idrecipe;
	private String name_recipepart;
	
	/**
	 * Package-private and stored as given, so the caller and this object share the same array; it
	 * stays null until setIngredients runs.
	 */
	IngredientsJSON[] ingredients;

	public IngredientsJSON[] getIngredients() {
		return ingredients;
	}

	public void setIngredients(IngredientsJSON[] ingredients) {
		this.ingredients = ingredients;
	}

	public Integer getIdrecipepart() {
		return idrecipepart;
	}

	public void setIdrecipepart(Integer idrecipepart) {
		this.idrecipepart = idrecipepart;
	}

	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}

	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}

	public String getName_recipepart() {
		return name_recipepart;
	}

	public void setName_recipepart(String name_recipepart) {
		this.name_recipepart = name_recipepart;
	}
	
	
	
}
