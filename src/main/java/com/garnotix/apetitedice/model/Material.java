/*
 * Holds one material row: its id, a language id, a unit id, a name and a Double numberunit value.
 * Each setter stores its argument as given and each getter returns it, so any field may be null.
 */
package com.garnotix.apetitedice.model;

public class Material {
    private static final String TAG = "ApetitOnline|Material";

    private Integer idmaterial;
    private Integer language_idlanguage;
    /**
     * Refers to a unit by id only. No unit object is held, and nothing checks that the id exists.
     */
    private Integer unit_idunit;
    private String name_material;
    /**
     * A Double, nullable like the other boxed fields. Unboxing it when unset throws a
     * NullPointerException.
     */
    private Double numberunit_material;

    public Material() {
    }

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
}
