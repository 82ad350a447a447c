/*
 * Holds one making entry with an id, a language id and a name. It is filled through setters after
 * the no-arg constructor, with no checks.
 */
package com.garnotix.apetitedice.model;

public class Making {
    private static final String TAG = "ApetitOnline|Making";


    private Integer idmaking;
    private Integer language_idlanguage;
    /**
     * A plain String that may be null or empty. Nothing here checks it.
     */
    private String  name_making;

    public Making() {
    }

    public Integer getIdmaking() {
        return idmaking;
    }

    public void setIdmaking(Integer idmaking) {
        this.idmaking = idmaking;
    }

    public Integer getLanguage_idlanguage() {
        return language_idlanguage;
    }

    public void setLanguage_idlanguage(Integer language_idlanguage) {
        this.language_idlanguage = language_idlanguage;
    }

    public String getName_making() {
        return name_making;
    }

    public void setName_making(String name_making) {
        this.name_making = name_making;
    }
}
