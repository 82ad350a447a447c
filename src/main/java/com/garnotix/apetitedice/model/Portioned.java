/*
 * Holds one portioned entry: an Integer id and a String name. The name field is declared below the
 * id accessors, which Java allows.
 */
package com.garnotix.apetitedice.model;

public class Portioned {
    private static final String TAG = "ApetitOnline|Portioned";


    private Integer idportioned;

    public Portioned() {
    }

    public Integer getIdportioned() {
        return idportioned;
    }

    public void setIdportioned(Integer idportioned) {
        this.idportioned = idportioned;
    }

    private String name_portioned;

    public String getName_portioned() {
        return name_portioned;
    }

    public void setName_portioned(String name_portioned) {
        this.name_portioned = name_portioned;
    }
}
