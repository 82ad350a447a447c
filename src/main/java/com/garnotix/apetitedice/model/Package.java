package com.garnotix.apetitedice.model;

import com.garnotix.apetitedice.db.NoDBSync;

import java.util.Date;

/**
 * Holds one package record: ids, a name, timestamps, public and delete flags, a Double price and
 * image data. Like Category, it also holds three counts and a recipe array marked with NoDBSync.
 * Unlike Category, its public flag is a Boolean and its price a Double. Accessors only store and
 * return references, so all fields stay null until set, and the counts are never computed from the
 * array.
 */
public class Package {
    private static final String TAG = "ApetitOnline|Package";

    private Integer idpackage;
    private Integer language_idlanguage;
    private String name_package;
    private Date added_package;
    private Date updated_package;
    /**
     * A Boolean that may be null, so unboxing it in a condition when unset throws a
     * NullPointerException.
     */
    private Boolean public_package;
    private Boolean delete_package;
    private Double price_package;
    private String image_package;
    private Integer imagewidth_package;
    private Integer imageheight_package;

    /**
     * Set independently of recipes. Nothing keeps it equal to recipes.length.
     */
    @NoDBSync
    private Integer recipe_count;

    @NoDBSync
    private Integer public_recipe_count;

    @NoDBSync
    private Integer video_recipe_count;

    /**
     * The same element type as Category's recipes. Callers fill it with setRecipes, and it stays
     * null otherwise.
     */
    @NoDBSync
    private Recipe[] recipes;

    public Integer getPublic_recipe_count() {
        return public_recipe_count;
    }

    public void setPublic_recipe_count(Integer public_recipe_count) {
        this.public_recipe_count = public_recipe_count;
    }

    public Integer getVideo_recipe_count() {
        return video_recipe_count;
    }

    public void setVideo_recipe_count(Integer video_recipe_count) {
        this.video_recipe_count = video_recipe_count;
    }


    public Integer getRecipe_count() {
        return recipe_count;
    }

    public void setRecipe_count(Integer recipe_count) {
        this.recipe_count = recipe_count;
    }

    /**
     * Hands out the stored array itself, so changes a caller makes to its elements show up in this
     * package.
     */
    public Recipe[] getRecipes() {

        return recipes;
    }

    public void setRecipes(Recipe[] recipes) {
        this.recipes = recipes;
    }

    public Integer getIdpackage() {
        return idpackage;
    }

    public void setIdpackage(Integer idpackage) {
        this.idpackage = idpackage;
    }

    public Integer getLanguage_idlanguage() {
        return language_idlanguage;
    }

    public void setLanguage_idlanguage(Integer language_idlanguage) {
        this.language_idlanguage = language_idlanguage;
    }

    public String getName_package() {
        return name_package;
    }

    public void setName_package(String name_package) {
        this.name_package = name_package;
    }

    public Date getAdded_package() {
        return added_package;
    }

    public void setAdded_package(Date added_package) {
        this.added_package = added_package;
    }

    public Date getUpdated_package() {
        return updated_package;
    }

    public void setUpdated_package(Date updated_package) {
        this.updated_package = updated_package;
    }

    public Boolean getPublic_package() {
        return public_package;
    }

    public void setPublic_package(Boolean public_package) {
        this.public_package = public_package;
    }

    public Boolean getDelete_package() {
        return delete_package;
    }

    public void setDelete_package(Boolean delete_package) {
        this.delete_package = delete_package;
    }

    public Double getPrice_package() {
        return price_package;
    }

    public void setPrice_package(Double price_package) {
        this.price_package = price_package;
    }

    public String getImage_package() {
        return image_package;
    }

    public void setImage_package(String image_package) {
        this.image_package = image_package;
    }

    public Integer getImagewidth_package() {
        return imagewidth_package;
    }

    public void setImagewidth_package(Integer imagewidth_package) {
        this.imagewidth_package = imagewidth_package;
    }

    public Integer getImageheight_package() {
        return imageheight_package;
    }

    public void setImageheight_package(Integer imageheight_package) {
        this.imageheight_package = imageheight_package;
    }
}
