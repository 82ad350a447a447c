/*
 * Holds one tips-and-tricks entry as seven fields: an id, a numeric type, a name, a description,
 * an image, a url and a name-server string, each exposed unchanged by a getter and setter pair.
 * All fields are reference types with no default, so any field not set stays null, and no accessor
 * checks its input.
 */
package com.garnotix.apetitedice.model;

@SuppressWarnings("unused")
public class TipsAndTricks {
    private static final String TAG = "ApetitOnline|TipsAndTricks";


	private Integer idtipsandtricks;
	/**
	 * An Integer here, unlike the String type field in Tips, so the two type values cannot be
	 * compared directly.
	 */
	private Integer type_tipsandtricks;
	private String name_tipsandtricks;
	private String description_tipsandtricks;
	private String image_tipsandtricks;
	private String url_tipsandtricks;
	/**
	 * Stored separately from the url; nothing in this class combines the two.
	 */
	private String nameserver_tipsandtricks;
	
	

	public Integer getIdtipsandtricks() {
		return idtipsandtricks;
	}
	public void setIdtipsandtricks(Integer idtipsandtricks) {
		this.idtipsandtricks = idtipsandtricks;
	}
	public Integer getType_tipsandtricks() {
		return type_tipsandtricks;
	}
	public void setType_tipsandtricks(Integer type_tipsandtricks) {
		this.type_tipsandtricks = type_tipsandtricks;
	}
	public String getName_tipsandtricks() {
		return name_tipsandtricks;
	}
	public void setName_tipsandtricks(String name_tipsandtricks) {
		this.name_tipsandtricks = name_tipsandtricks;
	}
	public String getDescription_tipsandtricks() {
		return description_tipsandtricks;
	}
	public void setDescription_tipsandtricks(String description_tipsandtricks) {
		this.description_tipsandtricks = description_tipsandtricks;
	}
	public String getImage_tipsandtricks() {
		return image_tipsandtricks;
	}
	public void setImage_tipsandtricks(String image_tipsandtricks) {
		this.image_tipsandtricks = image_tipsandtricks;
	}
	public String getUrl_tipsandtricks() {
		return url_tipsandtricks;
	}
	public void setUrl_tipsandtricks(String url_tipsandtricks) {
		this.url_tipsandtricks = url_tipsandtricks;
	}
	public String getNameserver_tipsandtricks() {
		return nameserver_tipsandtricks;
	}
	public void setNameserver_tipsandtricks(String nameserver_tipsandtricks) {
		this.nameserver_tipsandtricks = nameserver_tipsandtricks;
	}
}
