/*
 * Joins one tag to one recipe by their ids, alongside the join row's own id; the getters and
 * setters copy values with no checks, and every field starts null.
 */
package com.garnotix.apetitedice.model;

public class RecipeTag {

	private static final String TAG = "ApetitOnline|RecipeTag";
	
	private Integer idrecipetag;
	private Integer tag_idtag;
	private Integer recipe_idrecipe;
	
	
	public Integer getTag_idtag() {
		return tag_idtag;
	}
	public void setTag_idtag(Integer tag_idtag) {
		this.tag_idtag = tag_idtag;
	}
	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}
	public Integer getIdrecipetag() {
		return idrecipetag;
	}
	public void setIdrecipetag(Integer idrecipetag) {
		this.idrecipetag = idrecipetag;
	}
}
