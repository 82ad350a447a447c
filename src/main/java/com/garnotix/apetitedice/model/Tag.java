/*
 * Stores a tag record: its own id, a language id, a name, a second tag id and added and updated
 * timestamps, all reference fields that start as null.
 */
package com.garnotix.apetitedice.model;

import java.util.Date;

@SuppressWarnings("unused")
public class Tag {

    private static final String TAG = "ApetitOnline|Tag";

	
	/**
	 * The Date getters and setters hand out and keep the same mutable Date object, so changing it
	 * from outside also changes this tag.
	 */
	private Date added_tag;
	private Integer idtag;
	private Integer language_idlanguage;
	private String name_tag;
	/**
	 * Kept apart from idtag; nothing in this class relates the two values.
	 */
	private Integer tag_idtag;
	private Date updated_tag;
	
	public Integer getIdtag() {
		return idtag;
	}

	public void setIdtag(Integer idtag) {
		this.idtag = idtag;
	}

	public Integer getLanguage_idlanguage() {
		return language_idlanguage;
	}

	public void setLanguage_idlanguage(Integer language_idlanguage) {
		this.language_idlanguage = language_idlanguage;
	}

	public Integer getTag_idtag() {
		return tag_idtag;
	}

	public void setTag_idtag(Integer tag_idtag) {
		this.tag_idtag = tag_idtag;
	}

	public String getName_tag() {
		return name_tag;
	}

	public void setName_tag(String name_tag) {
		this.name_tag = name_tag;
	}
	public Date getAdded_tag() {
		return added_tag;
	}

	public void setAdded_tag(Date added_tag) {
		this.added_tag = added_tag;
	}

	public Date getUpdated_tag() {
		return updated_tag;
	}

	public void setUpdated_tag(Date updated_tag) {
		this.updated_tag = updated_tag;
	}

	
}
