/*
 * Holds one plural entry with an id, a name and an Integer status. Each setter stores its argument
 * as given, so any field may be null.
 */
package com.garnotix.apetitedice.model;

public class Plural {
    private static final String TAG = "ApetitOnline|Plural";

    private Integer idplural;
    private String name_plural;
    /**
     * An Integer whose allowed values are not limited or checked in this class.
     */
    private Integer status_plural;

    public Plural() {
    }

    public Integer getIdplural() {
        return idplural;
    }

    public void setIdplural(Integer idplural) {
        this.idplural = idplural;
    }

    public String getName_plural() {
        return name_plural;
    }

    public void setName_plural(String name_plural) {
        this.name_plural = name_plural;
    }

    public Integer getStatus_plural() {
        return status_plural;
    }

    public void setStatus_plural(Integer status_plural) {
        this.status_plural = status_plural;
    }
}
