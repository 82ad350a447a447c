/*
 * Link record that joins a package id to a season id under its own id. It has no explicit
 * constructor, so the default one leaves all three Integers null until the setters run.
 */
package com.garnotix.apetitedice.model;

public class PackageSeason {
    private Integer idpackageseason;
    private Integer package_idpackage;
    private Integer season_idseason;

    public Integer getIdpackageseason() {
        return idpackageseason;
    }

    public void setIdpackageseason(Integer idpackageseason) {
        this.idpackageseason = idpackageseason;
    }

    public Integer getPackage_idpackage() {
        return package_idpackage;
    }

    public void setPackage_idpackage(Integer package_idpackage) {
        this.package_idpackage = package_idpackage;
    }

    public Integer getSeason_idseason() {
        return season_idseason;
    }

    public void setSeason_idseason(Integer season_idseason) {
        this.season_idseason = season_idseason;
    }
}
