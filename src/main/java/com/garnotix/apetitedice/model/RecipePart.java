/*
 * Describes a named part of a recipe, with its own id and the id of the owning recipe, through
 * plain getters and setters; unlike RecipePartJSON it holds no ingredients.
 */
package com.garnotix.apetitedice.model;

public class RecipePart {

	private static final String TAG = "ApetitOnline|RecipePart";
	
	private Integer idrecipepart;
	private Integer recipe_idrecipe;
	private String name_recipepart;
	
	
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
