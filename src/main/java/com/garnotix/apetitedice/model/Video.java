/*
 * Holds one video's id, url, title and description as plain fields with getters and setters; each
 * starts null and is stored as given, with no check that the url is well formed.
 */
package com.garnotix.apetitedice.model;

@SuppressWarnings("unused")
public class Video {
    private static final String TAG = "ApetitOnline|Video";


	private Integer idvideo;
	private String url_video;
	private String title_video;
	private String description_video;
	
	public Integer getIdvideo() {
		return idvideo;
	}
	public void setIdvideo(Integer idvideo) {
		this.idvideo = idvideo;
	}
	public String getUrl_video() {
		return url_video;
	}
	public void setUrl_video(String url_video) {
		this.url_video = url_video;
	}
	public String getTitle_video() {
		return title_video;
	}
	public void setTitle_video(String title_video) {
		this.title_video = title_video;
	}
	public String getDescription_video() {
		return description_video;
	}
	public void setDescription_video(String description_video) {
		this.description_video = description_video;
	}

	
}
