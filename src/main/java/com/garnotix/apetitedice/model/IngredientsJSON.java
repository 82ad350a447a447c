/*
 * Flat holder that puts ingredient fields beside material fields (idmaterial, language, unit id,
 * name, numberunit) and unit fields (idunit, name, shortcut, conversion) in one object. Unlike
 * Ingredients, it has no position and no derived name copy. Every field is a nullable boxed type
 * set only through its setter. Nothing ties material_idmaterial to idmaterial, or unit_idunit to
 * idunit, so pairs that should match can differ.
 */
package com.garnotix.apetitedice.model;

public class IngredientsJSON {
    private Integer idingredients;
    private Integer recipepart_idrecipepart;
    private Integer material_idmaterial;
    private Double count_ingredients;
    private String name_ingredients;
    /**
     * These five fields repeat the field names of Material, so one object can carry an ingredient
     * together with its material.
     */
    private Integer idmaterial;
    private Integer language_idlanguage;
    private Integer unit_idunit;
    private String name_material;
    private Double numberunit_material;
    /**
     * These four fields describe a unit. idunit is kept apart from unit_idunit above and is never
     * compared with it.
     */
    private Integer idunit;
    private String name_unit;
    private String shortcut_unit;
    /**
     * A nullable Double, so using it in arithmetic unboxes it and throws if it was never set.
     */
    private Double conversion_unit;

    public Integer getIdmaterial() {
        return idmaterial;
    }

    public void setIdmaterial(Integer idmaterial) {
        this.idmaterial = idmaterial;
    }

    public Integer getLanguage_idlanguage() {
        return language_idlanguage;
    }

    public void setLanguage_idlanguage(Integer language_idlanguage) {
        this.language_idlanguage = language_idlanguage;
    }

    public Integer getUnit_idunit() {
        return unit_idunit;
    }

    public void setUnit_idunit(Integer unit_idunit) {
        this.unit_idunit = unit_idunit;
    }

    public String getName_material() {
        return name_material;
    }

    public void setName_material(String name_material) {
        this.name_material = name_material;
    }

    public Double getNumberunit_material() {
        return numberunit_material;
    }

    public void setNumberunit_material(Double numberunit_material) {
        this.numberunit_material = numberunit_material;
    }

    public Integer getIdunit() {
        return idunit;
    }

    public void setIdunit(Integer idunit) {
        this.idunit = idunit;
    }

    public String getName_unit() {
        return name_unit;
    }

    public void setName_unit(String name_unit) {
        this.name_unit = name_unit;
    }

    public String getShortcut_unit() {
        return shortcut_unit;
    }

    public void setShortcut_unit(String shortcut_unit) {
        this.shortcut_unit = shortcut_unit;
    }

    public Double getConversion_unit() {
        return conversion_unit;
    }

    public void setConversion_unit(Double conversion_unit) {
        this.conversion_unit = conversion_unit;
    }

    /**
     * Leaves all fields null for the setters to fill.
     */
    public IngredientsJSON() {
    }

    public Integer getIdingredients() {
        return idingredients;
    }

    public void setIdingredients(Integer idingredients) {
        this.idingredients = idingredients;
    }

    public Integer getRecipepart_idrecipepart() {
        return recipepart_idrecipepart;
    }

    public void setRecipepart_idrecipepart(Integer recipepart_idrecipepart) {
        this.recipepart_idrecipepart = recipepart_idrecipepart;
    }

    public Integer getMaterial_idmaterial() {
        return material_idmaterial;
    }

    public void setMaterial_idmaterial(Integer material_idmaterial) {
        this.material_idmaterial = material_idmaterial;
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

    /**
     * Only stores the name. Unlike Ingredients.setName_ingredients, it computes no diacritic-free
     * copy.
     */
    public void setName_ingredients(String name_ingredients) {
        this.name_ingredients = name_ingredients;
    }
}
