/*
 * Flattens a making entry and its recipe link into one object: the making's id, language and name
 * sit beside the link's own id, recipe id, making id, time and time-type code. Every member is a
 * plain getter or setter with no checks, so all values start null.
 */
package com.garnotix.apetitedice.model;

public class RecipeMakingJSON {
	private Integer idmaking;
	private Integer language_idlanguage;
	private String name_making;
	
	private Integer idrecipemaking;
	private Integer recipe_idrecipe;
	/**
	 * Kept apart from idmaking above, though both refer to a making; nothing here copies one into
	 * the other, so a mapper has to fill each.
	 */
	private Integer making_idmaking;
	private Integer time_recipemaking;
	private Integer timetype_making;
	
	public Integer getIdmaking() {
		return idmaking;
	}
	public void setIdmaking(Integer idmaking) {
		this.idmaking = idmaking;
	}
	public Integer getLanguage_idlanguage() {
		return language_idlanguage;
	}
	public void setLanguage_idlanguage(Integer language_idlanguage) {
		this.language_idlanguage = language_idlanguage;
	}
	public String getName_making() {
		return name_making;
	}
	public void setName_making(String name_making) {
		this.name_making = name_making;
	}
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
	
	
}
