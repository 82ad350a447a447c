/*
 * Carries one tip record: ids for the tip, its language and season, display texts, image and video
 * references with image size, link data, timestamps, a delete flag, a public flag, a sponsor
 * number and a list position. Every member is a field with a getter and setter and no checks. The
 * position, sponsor and public flag are stored boxed but exposed as primitives, so their getters
 * unbox.
 */
package com.garnotix.apetitedice.model;

import java.util.Date;

@SuppressWarnings("unused")
public class Tips {
    private static final String TAG = "ApetitOnline|Tips";

	private Date added_tips;
	private Boolean delete_tips;
	private String description_tips;
	private String filevideo_tips;
	private Integer idtips;
	private String image_tips;
	private String image_unlock;
	private Integer imageheight_tips;
	private Integer imagewidth_tips;
	private Integer language_idlanguage;
	private String name_season;
	private String name_tips;
	
	private Integer season_idseason;
	private String text;
	private Integer sponsor;
	private String type_tips;

	private Date updated_tips;
	private String url_tips;
	private String urlname_tips;
	private Integer position;
	
	/**
	 * Unboxes the Integer field, so calling this before setPosition throws NullPointerException.
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The only field with an initializer, so a new tip counts as public until setPublic_tips
	 * changes it.
	 */
	private Boolean public_tips = true;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public String getName_season() {
		return name_season;
	}
	public void setName_season(String name_season) {
		this.name_season = name_season;
	}
	public String getImage_unlock() {
		return image_unlock;
	}
	public void setImage_unlock(String image_unlock) {
		this.image_unlock = image_unlock;
	}
	/**
	 * Like getPosition, this unboxes and throws NullPointerException if setSponsor was never
	 * called.
	 */
	public int getSponsor() {
		return sponsor;
	}
	public void setSponsor(int sponsor) {
		this.sponsor = sponsor;
	}
	public Integer getIdtips() {
		return idtips;
	}
	public void setIdtips(Integer idtips) {
		this.idtips = idtips;
	}
	public String getName_tips() {
		return name_tips;
	}
	public void setName_tips(String name_tips) {
		this.name_tips = name_tips;
	}
	public String getDescription_tips() {
		return description_tips;
	}
	public void setDescription_tips(String description_tips) {
		this.description_tips = description_tips;
	}
	public String getImage_tips() {
		return image_tips;
	}
	public void setImage_tips(String image_tips) {
		this.image_tips = image_tips;
	}
	public Integer getImagewidth_tips() {
		return imagewidth_tips;
	}
	public void setImagewidth_tips(Integer imagewidth_tips) {
		this.imagewidth_tips = imagewidth_tips;
	}
	public Integer getImageheight_tips() {
		return imageheight_tips;
	}
	public void setImageheight_tips(Integer imageheight_tips) {
		this.imageheight_tips = imageheight_tips;
	}
	public String getFilevideo_tips() {
		return filevideo_tips;
	}
	public void setFilevideo_tips(String filevideo_tips) {
		this.filevideo_tips = filevideo_tips;
	}
	public String getUrl_tips() {
		return url_tips;
	}
	public void setUrl_tips(String url_tips) {
		this.url_tips = url_tips;
	}
	public String getUrlname_tips() {
		return urlname_tips;
	}
	public void setUrlname_tips(String urlname_tips) {
		this.urlname_tips = urlname_tips;
	}
	public Integer getLanguage_idlanguage() {
		return language_idlanguage;
	}
	public void setLanguage_idlanguage(Integer language_idlanguage) {
		this.language_idlanguage = language_idlanguage;
	}

	public String getType_tips() {
		return type_tips;
	}
	public void setType_tips(String type_tips) {
		this.type_tips = type_tips;
	}
	public Date getAdded_tips() {
		return added_tips;
	}
	public void setAdded_tips(Date added_tips) {
		this.added_tips = added_tips;
	}
	public Date getUpdated_tips() {
		return updated_tips;
	}
	public void setUpdated_tips(Date updated_tips) {
		this.updated_tips = updated_tips;
	}
	public Integer getSeason_idseason() {
		return season_idseason;
	}
	public void setSeason_idseason(Integer season_idseason) {
		this.season_idseason = season_idseason;
	}
	/**
	 * Returned boxed, so it is null rather than false when never set.
	 */
	public Boolean getDelete_tips() {
		return delete_tips;
	}
	public void setDelete_tips(Boolean delete_tips) {
		this.delete_tips = delete_tips;
	}
	/**
	 * Accepts null, but getPublic_tips would then throw NullPointerException when it unboxes the
	 * value.
	 */
	public void setPublic_tips(Boolean public_tips) {
		this.public_tips = public_tips;
	}
	
	public boolean getPublic_tips() {
		return public_tips;
	}
}
