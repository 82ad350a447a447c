/*
 * Mutable holder for one shopping-list ingredient entry: a quantity, a unit shortcut and a text,
 * each read and written through plain getters and setters with no checks.
 */
package com.garnotix.apetitedice.model;

@SuppressWarnings("unused")
public class ShoppingIngredients {
    private static final String TAG = "ApetitOnline|ShoppingIngredients";
	/**
	 * Boxed Double, so it stays null until set and callers unboxing it must handle that.
	 */
	private Double count_ingredients;
	private String shortcut_unit;
	private String text;
	
	public Double getCount_ingredients() {
		return count_ingredients;
	}
	public void setCount_ingredients(Double count_ingredients) {
		this.count_ingredients = count_ingredients;
	}
	public String getShortcut_unit() {
		return shortcut_unit;
	}
	public void setShortcut_unit(String shortcut_unit) {
		this.shortcut_unit = shortcut_unit;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
