/*
 * Holds one image record attached to a recipe: its own id, the owning recipe's id, a display name,
 * a file reference, pixel width and height, and added and updated timestamps, each read and
 * written through a plain getter and setter pair. No method checks or derives anything, so every
 * field stays null until its setter is called.
 */
package com.garnotix.apetitedice.model;

import java.util.Date;

public class RecipeImage {

	private static final String TAG = "ApetitOnline|RecipeImage";
	
	private Integer idrecipeimage;
	private Integer recipe_idrecipe;
	private String name_recipeimage;
	private String file_recipeimage;
	private Integer width_recipeimage;
	private Integer height_recipeimage;
	/**
	 * Both Date fields keep the reference passed in, so changing that Date object afterwards also
	 * changes what the getter returns.
	 */
	private Date added_recipeimage;
	private Date updated_recipeimage;
	
	
	public Integer getIdrecipeimage() {
		return idrecipeimage;
	}
	public void setIdrecipeimage(Integer idrecipeimage) {
		this.idrecipeimage = idrecipeimage;
	}
	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}
	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}
	public String getName_recipeimage() {
		return name_recipeimage;
	}
	public void setName_recipeimage(String name_recipeimage) {
		this.name_recipeimage = name_recipeimage;
	}
	public String getFile_recipeimage() {
		return file_recipeimage;
	}
	public void setFile_recipeimage(String file_recipeimage) {
		this.file_recipeimage = file_recipeimage;
	}
	public Integer getWidth_recipeimage() {
		return width_recipeimage;
	}
	public void setWidth_recipeimage(Integer width_recipeimage) {
		this.width_recipeimage = width_recipeimage;
	}
	public Integer getHeight_recipeimage() {
		return height_recipeimage;
	}
	public void setHeight_recipeimage(Integer height_recipeimage) {
		this.height_recipeimage = height_recipeimage;
	}
	public Date getAdded_recipeimage() {
		return added_recipeimage;
	}
	public void setAdded_recipeimage(Date added_recipeimage) {
		this.added_recipeimage = added_recipeimage;
	}
	public Date getUpdated_recipeimage() {
		return updated_recipeimage;
	}
	public void setUpdated_recipeimage(Date updated_recipeimage) {
		this.updated_recipeimage = updated_recipeimage;
	}
}
