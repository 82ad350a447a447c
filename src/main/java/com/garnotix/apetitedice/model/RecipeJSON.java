/*
 * Carries one recipe as a single nested object: recipe columns, the portion name, the fields of
 * one attached image flattened in beside them, and arrays of parts (each with its own
 * ingredients), steps and making entries. Only setTitle_recipe does more than copy a value: it
 * keeps an accent-free copy of the title in step with the title itself. The no-argument
 * constructor and the setters let a mapper fill the object field by field. Because the arrays are
 * stored as given, callers share them with this object.
 */
package com.garnotix.apetitedice.model;

import com.garnotix.apetitedice.db.DataUtils;

import java.util.Date;

public class RecipeJSON {
	private Integer idrecipe;
	/**
	 * Package-private, like name_portioned, the image fields and the arrays, so code in the model
	 * package can reach them without the accessors; it is separate from portioned_idportioned and
	 * nothing here keeps the two equal.
	 */
	Integer idportioned;
	private Integer language_idlanguage;
	private String title_recipe;
	/**
	 * Has no setter; setTitle_recipe is the only code here that writes it, so it holds the
	 * diacritics-stripped form of the last title passed there.
	 */
	private String title_recipe_wod;
	private String description_recipe;
	private Date added_recipe;
	private Date updated_recipe;
	/**
	 * Held as text rather than a number, so no arithmetic or range check applies to the person
	 * count here.
	 */
	private String numberofpersons_recipe;
	private Integer portioned_idportioned;
	private String type_recipe;
	private Boolean public_recipe;
	private Boolean delete_recipe;
	private Boolean favorite;
	String name_portioned;
	
	private String more_recipe;
	private String video_recipe;
	
	//recipe image
	Integer idrecipeimage;
	/**
	 * Sits with the image fields and has its own accessors, separate from idrecipe; nothing here
	 * checks that the two ids match.
	 */
	Integer recipe_idrecipe;
	String name_recipeimage;
	String file_recipeimage;
	Integer width_recipeimage;
	Integer height_recipeimage;
	Date added_recipeimage;
	Date updated_recipeimage;
	
	/**
	 * Parts, steps and making entries hang off the recipe as arrays; each is null until its setter
	 * runs, so readers have to check before iterating.
	 */
	RecipePartJSON[] parts;
	RecipeStep[] steps;
	RecipeMakingJSON[] making;
	
	public Integer getIdrecipeimage() {
		return idrecipeimage;
	}

	public void setIdrecipeimage(Integer idrecipeimage) {
		this.idrecipeimage = idrecipeimage;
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

	/**
	 * Leaves every field null, so a recipe built this way has no title_recipe_wod until
	 * setTitle_recipe runs.
	 */
	public RecipeJSON(){}

	
	public String getName_portioned() {
		return name_portioned;
	}

	public void setName_portioned(String name_portioned) {
		this.name_portioned = name_portioned;
	}

	public RecipeMakingJSON[] getMaking() {
		return making;
	}

	public void setMaking(RecipeMakingJSON[] making) {
		this.making = making;
	}

	public RecipePartJSON[] getParts() {
		return parts;
	}

	public void setParts(RecipePartJSON[] parts) {
		this.parts = parts;
	}

	public Integer getIdrecipe() {
		return idrecipe;
	}
	public void setIdrecipe(Integer idrecipe) {
		this.idrecipe = idrecipe;
	}
	public Integer getLanguage_idlanguage() {
		return language_idlanguage;
	}
	public void setLanguage_idlanguage(Integer language_idlanguage) {
		this.language_idlanguage = language_idlanguage;
	}
	public String getTitle_recipe() {
		return title_recipe;
	}
	/**
	 * Writes the title first and then derives title_recipe_wod from it through
	 * DataUtils.removeDiacritics, so the two fields change together; what a null title yields
	 * depends on that helper.
	 */
	public void setTitle_recipe(String title_recipe) {
		this.title_recipe = title_recipe;
		this.title_recipe_wod = DataUtils.removeDiacritics(title_recipe);
	}
	public String getDescription_recipe() {
		return description_recipe;
	}
	public void setDescription_recipe(String description_recipe) {
		this.description_recipe = description_recipe;
	}
	public Date getAdded_recipe() {
		return added_recipe;
	}
	public void setAdded_recipe(Date added_recipe) {
		this.added_recipe = added_recipe;
	}
	public Date getUpdated_recipe() {
		return updated_recipe;
	}
	public void setUpdated_recipe(Date updated_recipe) {
		this.updated_recipe = updated_recipe;
	}
	public String getType_recipe() {
		return type_recipe;
	}
	public void setType_recipe(String type_recipe) {
		this.type_recipe = type_recipe;
	}
	public Boolean getPublic_recipe() {
		return public_recipe;
	}
	public void setPublic_recipe(Boolean public_recipe) {
		this.public_recipe = public_recipe;
	}
	public Boolean getDelete_recipe() {
		return delete_recipe;
	}
	public void setDelete_recipe(Boolean delete_recipe) {
		this.delete_recipe = delete_recipe;
	}
	public Boolean getFavorite() {
		return favorite;
	}
	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}
	public Integer getPortioned_idportioned() {
		return portioned_idportioned;
	}
	public void setPortioned_idportioned(Integer portioned_idportioned) {
		this.portioned_idportioned = portioned_idportioned;
	}

	public String getMore_recipe() {
		return more_recipe;
	}

	public void setMore_recipe(String more_recipe) {
		this.more_recipe = more_recipe;
	}

	public String getVideo_recipe() {
		return video_recipe;
	}

	public void setVideo_recipe(String video_recipe) {
		this.video_recipe = video_recipe;
	}

	public Integer getRecipe_idrecipe() {
		return recipe_idrecipe;
	}

	public void setRecipe_idrecipe(Integer recipe_idrecipe) {
		this.recipe_idrecipe = recipe_idrecipe;
	}

	public RecipeStep[] getSteps() {
		return steps;
	}

	public void setSteps(RecipeStep[] steps) {
		this.steps = steps;
	}

	public Integer getIdportioned() {
		return idportioned;
	}

	public void setIdportioned(Integer idportioned) {
		this.idportioned = idportioned;
	}

	public String getNumberofpersons_recipe() {
		return numberofpersons_recipe;
	}

	public void setNumberofpersons_recipe(String numberofpersons_recipe) {
		this.numberofpersons_recipe = numberofpersons_recipe;
	}

	public String getTitle_recipe_wod() {
		return title_recipe_wod;
	}
}
