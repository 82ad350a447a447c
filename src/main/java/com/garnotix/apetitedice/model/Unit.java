/*
 * Describes a measuring unit: its id, a language id, a second unit id, a full name, a shortcut and
 * a Double conversion value, each reachable only through its getter and setter.
 */
package com.garnotix.apetitedice.model;

@SuppressWarnings("unused")
public class Unit {
    private static final String TAG = "ApetitOnline|Unit";

	
	private Integer idunit;
	private Integer language_idlanguage;
	private Integer unit_idunit;
	private String name_unit;
	/**
	 * Holds the same kind of value as ShoppingIngredients.shortcut_unit.
	 */
	private String shortcut_unit;
	/**
	 * Boxed Double with no default; this class never applies it, so any conversion is done by
	 * callers, which must handle null.
	 */
	private Double conversion_unit;
	
	public Integer getIdunit() {
		return idunit;
	}
	public void setIdunit(Integer idunit) {
		this.idunit = idunit;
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
	
	
}
