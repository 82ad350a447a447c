/*
 * Holds one ingredient row: a material id, a recipe part id, a name, a Double amount and a
 * position. setName_ingredients stores the name and also fills name_ingredients_wod with the
 * result of DataUtils.removeDiacritics on the same argument. That derived field has no setter of
 * its own, so it matches the name only when the name is assigned through that setter.
 */
package com.garnotix.apetitedice.model;

import com.garnotix.apetitedice.db.DataUtils;

public class Ingredients {
    private static final String TAG = "ApetitOnline|Ingredients";

    private Integer idingredients;
    private Integer material_idmaterial;
    private Integer recipepart_idrecipepart;
    private String name_ingredients;
    private Double count_ingredients;
    private Integer position_ingredients;
    /**
     * Written only by setName_ingredients, so it stays null until a name has been set that way.
     */
    private String name_ingredients_wod;

    public Integer getIdingredients() {
        return idingredients;
    }

    public void setIdingredients(Integer idingredients) {
        this.idingredients = idingredients;
    }

    public Integer getMaterial_idmaterial() {
        return material_idmaterial;
    }

    public void setMaterial_idmaterial(Integer material_idmaterial) {
        this.material_idmaterial = material_idmaterial;
    }

    public Integer getRecipepart_idrecipepart() {
        return recipepart_idrecipepart;
    }

    public void setRecipepart_idrecipepart(Integer recipepart_idrecipepart) {
        this.recipepart_idrecipepart = recipepart_idrecipepart;
    }

    public Double getCount_ingredients() {
        return count_ingredients;
    }

    public void setCount_ingredients(Double count_ingredients) {
        this.count_ingredients = count_ingredients;
    }

    public String getName_ingredients() {
        return name_ingredients;
    }

    public void setName_ingredients(String name_ingredients) {
        this.name_ingredients = name_ingredients;
        // Recomputed on every call, so setting a new name refreshes this copy as well.
        this.name_ingredients_wod=DataUtils.removeDiacritics(name_ingredients);
    }

    public Integer getPosition_ingredients() {
        return position_ingredients;
    }

    public void setPosition_ingredients(Integer position_ingredients) {
        this.position_ingredients = position_ingredients;
    }

    public String getName_ingredients_wod() {
        return name_ingredients_wod;
    }
}
