/*
 * Holds two boxed Integer ids, ingredients_idingredients and recipepart_idrecipepart, which stay
 * null until their setters run; the class has no logic beyond these accessors.
 */
package com.garnotix.apetitedice.model;

@SuppressWarnings("unused")
public class ShoppingRecipe {
    private static final String TAG = "ApetitOnline|ShoppingRecipe";

	private Integer ingredients_idingredients;
	private Integer recipepart_idrecipepart;
	
	public Integer getIngredients_idingredients() {
		return ingredients_idingredients;
	}
	public void setIngredients_idingredients(Integer ingredients_idingredients) {
		this.ingredients_idingredients = ingredients_idingredients;
	}
	public Integer getRecipepart_idrecipepart() {
		return recipepart_idrecipepart;
	}
	public void setRecipepart_idrecipepart(Integer recipepart_idrecipepart) {
		this.recipepart_idrecipepart = recipepart_idrecipepart;
	}
}
