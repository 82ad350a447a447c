/*
 * Joins one tips-and-tricks entry to one video by holding their two Integer ids, both null until
 * their setters run.
 */
package com.garnotix.apetitedice.model;

public class TipsAndTricksVideo {
    private static final String TAG = "ApetitOnline|TipsAndTricksVideo";


	private Integer tipsandtricks_idtipsandtricks;
	private Integer video_idvideo;
	

	public Integer getTipsandtricks_idtipsandtricks() {
		return tipsandtricks_idtipsandtricks;
	}
	public void setTipsandtricks_idtipsandtricks(Integer tipsandtricks_idtipsandtricks) {
		this.tipsandtricks_idtipsandtricks = tipsandtricks_idtipsandtricks;
	}
	public Integer getVideo_idvideo() {
		return video_idvideo;
	}
	public void setVideo_idvideo(Integer video_idvideo) {
		this.video_idvideo = video_idvideo;
	}	
}
