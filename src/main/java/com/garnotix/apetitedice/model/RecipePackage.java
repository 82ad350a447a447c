/*
 * Joins one recipe to one package by id, with its own row id; it carries only these three Integer
 * fields behind plain accessors, and all of them start null.
 */
package com.garnotix.apetitedice.model;

public class RecipePackage {

	private static final String TAG = "ApetitOnline|RecipePackage";
	
	private Integer idrecipepackage;
	private Integer package_idpackage;
	private Integer recipe_idrecipe;
	
	public Integer getIdrecipepackage() {
		return idrecipepackage;
	}
	public void setIdrecipepackage(Integer idrecipepackage) {
		this.idrecipepackage = idrecipepackage;
	}
	public Integer getPackage_idpackage() {
		return package_idpackage;
	}
	public void setPackage_idpackage(Integer package_idpackage) {
		this.package_idpackage = package_idpackage;
	}
	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}
}
