/*
 * Holds one category record as plain fields: ids, a name, image data, timestamps, flags, a
 * position, a season id and a price. It also holds three counts and a recipe array, each marked
 * with NoDBSync. Every accessor stores or returns the value as given, and nothing is checked,
 * derived or kept in step. All fields are boxed types and start null after the no-arg constructor.
 * Unboxing any unset one, for example in arithmetic or an if test, throws a NullPointerException.
 */
package com.garnotix.apetitedice.model;

import com.garnotix.apetitedice.db.NoDBSync;

import java.util.Date;

public class Category {
    private static final String TAG = "ApetitOnline|Category";

    private Integer idcategory;
    private Integer language_idlanguage;
    /**
     * A second category id held beside idcategory. Nothing in this class relates the two or stops
     * them from being equal.
     */
    private Integer category_idcategory;
    private String name_category;
    /**
     * An Integer here, while Package keeps its public flag as a Boolean, so callers test this one
     * by number and not by truth.
     */
    private Integer public_category;
    private Date added_category;
    private Date updated_category;
    private String image_category;
    private Integer imagewidth_category;
    private Integer imageheight_category;
    private Boolean delete_category;
    private Integer position;
    private Integer season_idseason;
    /**
     * A Float, where Package uses a Double for its price.
     */
    private Float price_category;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Float getPrice_category() {
        return price_category;
    }

    public void setPrice_category(Float price_category) {
        this.price_category = price_category;
    }

    public Integer getSeason_idseason() {
        return season_idseason;
    }

    public void setSeason_idseason(Integer season_idseason) {
        this.season_idseason = season_idseason;
    }


    public Integer getPublic_category() {
        return public_category;
    }

    public void setPublic_category(Integer public_category) {
        this.public_category = public_category;
    }


    /**
     * Returns the array field itself, not a copy, so a caller that changes its elements changes
     * this category's recipes too.
     */
    public Recipe[] getRecipes() {

        return recipes;
    }

    public void setRecipes(Recipe[] recipes) {
        this.recipes = recipes;
    }
    /**
     * Set apart from the recipes array. Nothing keeps this count equal to recipes.length, so the
     * two can disagree.
     */
    @NoDBSync
    private Integer recipe_count;

    public Integer getRecipe_count() {
        return recipe_count;
    }

    public void setRecipe_count(Integer recipe_count) {
        this.recipe_count = recipe_count;
    }

    @NoDBSync
    private Integer public_recipe_count;

    public Integer getPublic_recipe_count() {
        return public_recipe_count;
    }

    public void setPublic_recipe_count(Integer public_recipe_count) {
        this.public_recipe_count = public_recipe_count;
    }
    @NoDBSync
    private Integer video_recipe_count;

    public Integer getVideo_recipe_count() {
        return video_recipe_count;
    }


    public void setVideo_recipe_count(Integer video_recipe_count) {
        this.video_recipe_count = video_recipe_count;
    }

    /**
     * Declared below the accessors that use it. Java allows this, because methods may read fields
     * declared later in the class.
     */
    @NoDBSync
    private Recipe[] recipes;


    /**
     * Leaves every field null, so the object is filled only through the setters.
     */
    public Category() {
    }

    public Integer getIdcategory() {
        return idcategory;
    }

    public void setIdcategory(Integer idcategory) {
        this.idcategory = idcategory;
    }

    public Integer getLanguage_idlanguage() {
        return language_idlanguage;
    }

    public void setLanguage_idlanguage(Integer language_idlanguage) {
        this.language_idlanguage = language_idlanguage;
    }

    public Integer getCategory_idcategory() {
        return category_idcategory;
    }

    public void setCategory_idcategory(Integer category_idcategory) {
        this.category_idcategory = category_idcategory;
    }

    public String getName_category() {
        return name_category;
    }

    public void setName_category(String name_category) {
        this.name_category = name_category;
    }

    public Date getAdded_category() {
        return added_category;
    }

    public void setAdded_category(Date added_category) {
        this.added_category = added_category;
    }

    public Date getUpdated_category() {
        return updated_category;
    }

    public void setUpdated_category(Date updated_category) {
        this.updated_category = updated_category;
    }

    public String getImage_category() {
        return image_category;
    }

    public void setImage_category(String imae_category) {
        this.image_category = imae_category;
    }

    public Integer getImagewidth_category() {
        return imagewidth_category;
    }

    public void setImagewidth_category(Integer imagewidth_category) {
        this.imagewidth_category = imagewidth_category;
    }

    public Integer getImageheight_category() {
        return imageheight_category;
    }

    public void setImageheight_category(Integer imageheight_category) {
        this.imageheight_category = imageheight_category;
    }

    /**
     * A Boolean that may be null. A direct test such as if (getDelete_category()) throws when the
     * value was never set.
     */
    public Boolean getDelete_category() {
        return delete_category;
    }

    public void setDelete_category(Boolean delete_category) {
        this.delete_category = delete_category;
    }
}
