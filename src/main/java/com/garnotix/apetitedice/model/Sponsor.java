/*
 * Plain bean for a sponsor row, filled and read through its getters and setters.
 */
package com.garnotix.apetitedice.model;

/**
 * A sponsor of one category (table sponsor). Its text is HTML.
 */
public class Sponsor {
	private Integer idsponsor;
	/**
	 * Id of the category the sponsor belongs to; it is an Integer, so it stays null until set.
	 */
	private Integer category_idcategory;
	private String name;
	private String image;
	private String text;

	public Integer getIdsponsor() {
		return idsponsor;
	}

	public void setIdsponsor(Integer idsponsor) {
		this.idsponsor = idsponsor;
	}

	public Integer getCategory_idcategory() {
		return category_idcategory;
	}

	public void setCategory_idcategory(Integer category_idcategory) {
		this.category_idcategory = category_idcategory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
