/*
 * Holds one recipe: plain fields for ids, title, description, dates, flags, sponsor data, a type,
 * a video value and a person count. It also holds several values marked with NoDBSync: a Portioned
 * object, one RecipeImage, and arrays of makings, steps and parts. setTitle_recipe also fills
 * title_recipe_wod by passing the title to DataUtils.removeDiacritics, while setTitle_recipe_wod
 * overwrites that field directly, so whichever call runs last decides its value. isVideo and
 * isText derive their answers only from video_recipe and the part array.
 */
package com.garnotix.apetitedice.model;

import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.NoDBSync;

import java.util.Date;

public class Recipe {
    private static final String TAG = "ApetitOnline|Recipe";

    private Integer idrecipe;
    private Integer language_idlanguage;
    private Integer category_idcategory;
    private String title_recipe;
    /**
     * Filled from the title by setTitle_recipe, or set directly by setTitle_recipe_wod. A later
     * call to setTitle_recipe replaces a value set directly.
     */
    private String title_recipe_wod;
    private String description_recipe;
    private Date added_recipe;
    private Date updated_recipe;
    private Boolean public_recipe;
    private Boolean sponsor_recipe;
    private String video_sponsor;
    private String image_sponsor;
    private String text_sponsor;
    private Boolean delete_recipe;
    /**
     * A free String. Neither isVideo nor isText reads it.
     */
    private String type_recipe;
    private String video_recipe;
    /**
     * Set separately from the portioned object below. Nothing keeps this id equal to
     * portioned.getIdportioned().
     */
    private Integer portioned_idportioned;
    private String more_recipe;
    /**
     * Stored as a String, not a number, so it is never parsed or checked for range here.
     */
    private String numberofpersons_recipe;
    @NoDBSync
    private Portioned portioned;

    public Boolean getSponsor_recipe() {
        return sponsor_recipe;
    }

    public void setSponsor_recipe(Boolean sponsor_recipe) {
        this.sponsor_recipe = sponsor_recipe;
    }

    public String getVideo_sponsor() {
        return video_sponsor;
    }

    public void setVideo_sponsor(String video_sponsor) {
        this.video_sponsor = video_sponsor;
    }

    public String getImage_sponsor() {
        return image_sponsor;
    }

    public void setImage_sponsor(String image_sponsor) {
        this.image_sponsor = image_sponsor;
    }

    public String getText_sponsor() {
        return text_sponsor;
    }

    public void setText_sponsor(String text_sponsor) {
        this.text_sponsor = text_sponsor;
    }

    public Integer getCategory_idcategory() {
        return category_idcategory;
    }

    public void setCategory_idcategory(Integer category_idcategory) {
        this.category_idcategory = category_idcategory;
    }

    /**
     * setImage and setImages both assign the same single image field, so the last one called wins.
     */
    public void setImage(RecipeImage image) {
        this.image = image;
    }

    /**
     * Replaces the derived title copy without touching title_recipe, so the two can stop matching
     * until setTitle_recipe is called again.
     */
    public void setTitle_recipe_wod(String title_recipe_wod) {
        this.title_recipe_wod = title_recipe_wod;
    }

    public RecipeImage getImage() {
        return image;
    }

    public void setImages(RecipeImage image) {
        this.image = image;
    }

    @NoDBSync
    private RecipeImage image;

    /**
     * Uses C-style brackets after the name, so this is a RecipeMaking[] like the getter's type.
     * The same holds for steps and part below.
     */
    @NoDBSync
    private RecipeMaking makings[];

    @NoDBSync
    private RecipeStep steps[];

    @NoDBSync
    private RecipePart part[];

    public Recipe() {
    }

    public RecipeMaking[] getMakings() {
        return makings;
    }

    public void setMakings(RecipeMaking[] makings) {
        this.makings = makings;
    }

    public RecipeStep[] getSteps() {
        return steps;
    }

    public void setSteps(RecipeStep[] steps) {
        this.steps = steps;
    }

    public RecipePart[] getPart() {
        return part;
    }

    public void setPart(RecipePart[] part) {
        this.part = part;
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

    public void setTitle_recipe(String title_recipe) {
        this.title_recipe = title_recipe;
        // Runs on every title change, so title_recipe_wod follows the latest title given through
        // this setter.
        this.title_recipe_wod= DataUtils.removeDiacritics(title_recipe);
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

    public String getType_recipe() {
        return type_recipe;
    }

    public void setType_recipe(String type_recipe) {
        this.type_recipe = type_recipe;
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

    public String getNumberofpersons_recipe() {
        return numberofpersons_recipe;
    }

    public void setNumberofpersons_recipe(String numberofpersons_recipe) {
        this.numberofpersons_recipe = numberofpersons_recipe;
    }

    /**
     * True only when video_recipe is non-null and non-empty. There is no trimming, so "" gives
     * false but a single space " " gives true.
     */
    public boolean isVideo() {
        return video_recipe!=null && video_recipe.length()>0;
    }
    /**
     * True when part is non-null and has at least one element. The elements are not inspected, so
     * an array holding one null entry still counts. A recipe can be video and text at once, or
     * neither.
     */
    public boolean isText() {
        return part!=null && part.length>0;
    }

    public Portioned getPortioned() {
        return portioned;
    }

    public void setPortioned(Portioned portioned) {
        this.portioned = portioned;
    }

    public String getTitle_recipe_wod() {
        return title_recipe_wod;
    }


}
