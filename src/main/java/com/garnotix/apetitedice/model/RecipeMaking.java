/*
 * Links a recipe to one making entry with a time value and a time-type code, and can also hold the
 * resolved Making object for that link.
 */
package com.garnotix.apetitedice.model;

public class RecipeMaking {

	private static final String TAG = "ApetitOnline|RecipeMaking";
	
	private Integer idrecipemaking;
	private Integer recipe_idrecipe;
	/**
	 * Holds the making id independently of the making field below; setMaking does not touch it, so
	 * a caller that sets one has to keep the other consistent itself.
	 */
	private Integer making_idmaking;
	private Integer time_recipemaking;
	/**
	 * Stored as a bare Integer with no check against any set of codes.
	 */
	private Integer timetype_making;
	
	
	private Making making;
	
	
	public Integer getIdrecipemaking() {
		return idrecipemaking;
	}
	public void setIdrecipemaking(Integer idrecipemaking) {
		this.idrecipemaking = idrecipemaking;
	}
	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}
	public Integer getMaking_idmaking() {
		return making_idmaking;
	}
	public void setMaking_idmaking(Integer making_idmaking) {
		this.making_idmaking = making_idmaking;
	}
	public Integer getTime_recipemaking() {
		return time_recipemaking;
	}
	public void setTime_recipemaking(Integer time_recipemaking) {
		this.time_recipemaking = time_recipemaking;
	}
	public Integer getTimetype_making() {
		return timetype_making;
	}
	public void setTimetype_making(Integer timetype_making) {
		this.timetype_making = timetype_making;
	}
	public void setMaking(Making making) {
		this.making = making;
	}
	public Making getMaking() {
		return making;
	}
}
