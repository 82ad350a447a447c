/*
 * Holds the data for one category cell: flags that choose how the adapter draws it (label or
 * title, recipe, video, to buy, bought) and the text, image, price and count it shows. The
 * constructor sets every flag to false, the image to "", the count to 0, and the id and season to
 * -1. The cost starts at 0.0 because it is a field default.
 */
package com.garnotix.apetitedice.view;

public class CategoryListViewItem {
	private String label;
	private boolean isRecipe;
	private boolean isVideo;
	private boolean isToBuy;
	private String image;
	private boolean isVideoToPlay;
	private int count;
	private boolean isLabel;
	private boolean isBought;
	private boolean isTitle;
	private double cost;
	private int id;
	private int season;
	private boolean isDisabled = false;
	/**
	 * Starts as "" and the setter turns null into "". This keeps the value non-null, because the
	 * adapter calls length() on it.
	 */
	private String bookmark ="";
	private int position;
	
	/**
	 * True until a caller sets it to false. It marks whether the item has been shown yet.
	 */
	private boolean mFirstDisplay = true;

	public CategoryListViewItem(String label) {
		this.label = label;
		this.isRecipe = false;
		this.isVideo = false;
		this.isToBuy=false;
		this.image="";
		this.isVideoToPlay = false;
		this.count=0;
		this.isLabel = false;
		this.isTitle = false;
		this.id = -1;
		this.season = -1;
		this.isBought = false;
	}
	
	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	public boolean isIsLabel() {
		return isLabel;
	}

	public void setIsLabel(boolean isLabel) {
		this.isLabel = isLabel;
	}

	public boolean isIsRecipe() {
		return isRecipe;
	}
	public void setIsRecipe(boolean isRecipe) {
		this.isRecipe = isRecipe;
	}
	public boolean isToBuy() {
		return isToBuy;
	}
	public void setToBuy(boolean isToBuy) {
		this.isToBuy = isToBuy;
	}
	public boolean isVideo() {
		return isVideo;
	}
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
	public boolean isVideoToPlay() {
		return isVideoToPlay;
	}
	public void setVideoToPlay(boolean isVideoToPlay) {
		this.isVideoToPlay = isVideoToPlay;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void setTitle(boolean b) {
		isTitle = b;
		
	}

	public boolean isTitle() {
		return isTitle;
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public void setImage(String image_category) {
		this.image = image_category;
		
	}
	
	public String getImage() {
		return this.image;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}
	
	public void setBought(boolean b) {
		this.isBought = b; 
	}
	
	public boolean isBought() {
		return this.isBought;
	}

	public void setDisabled(boolean b) {
		this.isDisabled = b;
		
	}
	
	public boolean getDisabled(){
		return this.isDisabled;
	}
		
	/**
	 * Null is stored as "", so getBookmark never returns null.
	 */
	public void setBookmark(String b) {
		if(b != null)
			this.bookmark = b;
		else this.bookmark = "";
	}

	public String getBookmark(){
		return this.bookmark;
	}
	
	public boolean getFirstDisplay(){
		return mFirstDisplay;
	}
	
	public void setFirstDisplay(boolean firstDisplay){
		mFirstDisplay = firstDisplay;
	}
	
	public int getPosition() {
		return this.position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}


}
