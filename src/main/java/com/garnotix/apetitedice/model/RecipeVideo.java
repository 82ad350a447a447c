/*
 * Holds one video record for a recipe: its id, the owning recipe's id, a file reference and added
 * and updated dates, each behind a plain getter and setter.
 */
package com.garnotix.apetitedice.model;

import java.util.Date;

public class RecipeVideo {

	private static final String TAG = "ApetitOnline|RecipeVideo";
	
	private Integer idrecipevideo;
	private Integer recipe_idrecipe;
	private String file_recipevideo;
	/**
	 * The Date fields keep the reference passed to their setters, so later changes to that object
	 * show through the getters.
	 */
	private Date added_recipevideo;
	private Date updated_recipevideo;
	
	public Integer getIdrecipevideo() {
		return idrecipevideo;
	}
	public void setIdrecipevideo(Integer idrecipevideo) {
		this.idrecipevideo = idrecipevideo;
	}
	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}
	public String getFile_recipevideo() {
		return file_recipevideo;
	}
	public void setFile_recipevideo(String file_recipevideo) {
		this.file_recipevideo = file_recipevideo;
	}
	public Date getAdded_recipevideo() {
		return added_recipevideo;
	}
	public void setAdded_recipevideo(Date added_recipevideo) {
		this.added_recipevideo = added_recipevideo;
	}
	public Date getUpdated_recipevideo() {
		return updated_recipevideo;
	}
	public void setUpdated_recipevideo(Date updated_recipevideo) {
		this.updated_recipevideo = updated_recipevideo;
	}
	
	
}
