/*
 * Link record that pairs a plural id with a material id under its own idmaterialplural. All three
 * are nullable Integers, and nothing here checks that they point to existing rows or that a pair
 * is unique.
 */
package com.garnotix.apetitedice.model;

public class MaterialPlural {
    private static final String TAG = "ApetitOnline|MaterialPlural";
    private Integer idmaterialplural;
    private Integer plural_idplural;
    private Integer material_idmaterial;

    public Integer getIdmaterialplural() {
        return idmaterialplural;
    }

    public void setIdmaterialplural(Integer idmaterialplural) {
        this.idmaterialplural = idmaterialplural;
    }

    public Integer getPlural_idplural() {
        return plural_idplural;
    }

    public void setPlural_idplural(Integer plural_idplural) {
        this.plural_idplural = plural_idplural;
    }

    public Integer getMaterial_idmaterial() {
        return material_idmaterial;
    }

    public void setMaterial_idmaterial(Integer material_idmaterial) {
        this.material_idmaterial = material_idmaterial;
    }
}
