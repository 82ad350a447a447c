/*
 * Holds one instruction step of a recipe: its id, the owning recipe's id, the step text and a
 * position number, through plain getters and setters.
 */
package com.garnotix.apetitedice.model;

public class RecipeStep {

	private static final String TAG = "ApetitOnline|RecipeStep";
	
	private Integer idrecipestep;
	private Integer recipe_idrecipe;
	private String description_recipestep;
	/**
	 * Kept as an explicit number rather than implied by list order; nothing here checks that it is
	 * unique or that it starts at any given value.
	 */
	private Integer position_recipestep;
	
	public Integer getIdrecipestep() {
		return idrecipestep;
	}
	public void setIdrecipestep(Integer idrecipestep) {
		this.idrecipestep = idrecipestep;
	}
	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}
	public String getDescription_recipestep() {
		return description_recipestep;
	}
	public void setDescription_recipestep(String description_recipestep) {
		this.description_recipestep = description_recipestep;
	}
	public Integer getPosition_recipestep() {
		return position_recipestep;
	}
	public void setPosition_recipestep(Integer position_recipestep) {
		this.position_recipestep = position_recipestep;
	}
}
