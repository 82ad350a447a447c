/*
 * Holds one season entry with its type, name, price and visibility flags, the images, text and
 * splash settings shown for it, and sponsor and book details. Fields marked with the db package's
 * FieldName and NoDBSync annotations tell the db code how to treat them. The NoDBSync fields hold
 * counts, a chapter price and a bought flag, each set through its own accessors. Apart from
 * is_book_sponsor, book_from, book_to and the primitive chapterPrice, every field starts null, and
 * no setter checks or derives a value.
 */
package com.garnotix.apetitedice.model;

import com.garnotix.apetitedice.db.FieldName;
import com.garnotix.apetitedice.db.NoDBSync;

public class Season {

	private static final String TAG = "ApetitOnline|Season";

	/**
	 * Spring to Winter are numbered 1 to 4; type_season is a plain Integer, and no code here
	 * checks that it holds one of these values.
	 */
	public static final int Spring = 1;
	public static final int Summer = 2;
	public static final int Autumn = 3;
	public static final int Winter = 4;
	
	private Integer idseason;
	private Integer type_season;
	private String name_season;
	/**
	 * Nullable Float, separate from the primitive chapterPrice further down; neither setter
	 * touches the other.
	 */
	private Float price_season;	
	private Boolean public_season;
	private Integer position;
	private Boolean sponsor;
	private Boolean category;
	
	/**
	 * package is a reserved word in Java, so the field is spelled packagee and FieldName carries
	 * the name package for the db code.
	 */
	@FieldName("package")
	private Boolean packagee;
	
	private Boolean tips;
	private Boolean video;
	
	private String image_lock;
	private String image_unlock;
	private String text;	
	private String splashscreen;
	private String splashscreen_landscape;
	private String splashscreen_url;
	/**
	 * Unlike the Date timestamps on the recipe classes, added_season and updated_season are
	 * Boolean, so they carry only a true, false or null value and no time.
	 */
	private Boolean added_season;
	private Boolean updated_season;
	private Boolean delete_season;
	
	private String bookmark;
	/**
	 * Kept as a String, so any conversion to a number or time unit happens in the code that reads
	 * it.
	 */
	private String splashscreen_duration;
	private String splashvideo;
	/**
	 * These are the only reference fields with defaults: is_book_sponsor starts false, and
	 * book_from and book_to start at 0, so their getters return non-null values before any setter
	 * runs; passing null to the setters still stores null.
	 */
	private Boolean is_book_sponsor = false;
	private String book_sponsor;
	private String book_image;
	private Integer book_from = 0;
	private Integer book_to = 0;
	private String tiptricks_image;
	
	/**
	 * Marked NoDBSync, as are chapterPrice, isBought, category_count and recipe_count.
	 */
	@NoDBSync
	private Integer video_count;	
	
	public Integer getVideo_count() { return video_count; }
	public void setVideo_count(Integer video_count) { this.video_count = video_count; }
	
	
	public String getSplashscreen_url() {
		return splashscreen_url;
	}
	public void setSplashscreen_url(String splashscreen_url) {
		this.splashscreen_url = splashscreen_url;
	}
	
	public String getTiptricks_image() { return tiptricks_image; }
	public void setTiptricks_image(String tiptricks_image) { this.tiptricks_image = tiptricks_image; }

	/**
	 * A primitive float, so it reads 0.0 until set and cannot hold null, unlike price_season.
	 */
	@NoDBSync
	private float chapterPrice;
	
	public float getChapterPrice() {return chapterPrice; }
	public void setChapterPrice(float chapterPrice) { this.chapterPrice = chapterPrice; }	
	
	/**
	 * Boxed Boolean with no default, so getIsBought returns null, not false, until setIsBought is
	 * called.
	 */
	@NoDBSync
	private Boolean isBought;
	
	public Boolean getIsBought() { return isBought; }
	public void setIsBought(Boolean isBought) { this.isBought = isBought; }
	
	public Float getPrice_season() {
		return price_season;
	}
	public void setPrice_season(Float price_season) {
		this.price_season = price_season;
	}
	@NoDBSync
	private Integer category_count;
	
	public String getSplashscreen() { return splashscreen; }
	public void setSplashscreen(String splashscreen) {this.splashscreen = splashscreen; }
	
	public String getSplashscreen_landscape() { return splashscreen_landscape; }
	public void setSplashscreen_landscape(String splashscreenLandscape) { this.splashscreen_landscape = splashscreenLandscape; }
	
	@NoDBSync
	private Integer recipe_count;

	public Integer getRecipe_count() {
		return recipe_count;
	}
	public void setRecipe_count(Integer recipe_count) {
		this.recipe_count = recipe_count;
	}
	
	public Integer getCategory_count() { return category_count; }
	public void setCategory_count(Integer category_count) { this.category_count = category_count; }
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImage_lock() {
		return image_lock;
	}
	public void setImage_lock(String image_lock) {
		this.image_lock = image_lock;
	}
	public String getImage_unlock() {
		return image_unlock;
	}
	public void setImage_unlock(String image_unlock) {
		this.image_unlock = image_unlock;
	}
	public Boolean getAdded_season() {
		return added_season;
	}
	public void setAdded_season(Boolean added_season) {
		this.added_season = added_season;
	}
	public Boolean getUpdated_season() {
		return updated_season;
	}
	public void setUpdated_season(Boolean updated_season) {
		this.updated_season = updated_season;
	}
	public Boolean getDelete_season() {
		return delete_season;
	}
	public void setDelete_season(Boolean delete_season) {
		this.delete_season = delete_season;
	}

	public Boolean getSponsor() {
		return sponsor;
	}
	public void setSponsor(Boolean sponsor) {
		this.sponsor = sponsor;
	}
	
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public Integer getIdseason() {
		return idseason;
	}
	public void setIdseason(Integer idseason) {
		this.idseason = idseason;
	}
	public Integer getType_season() {
		return type_season;
	}
	public void setType_season(Integer type_season) {
		this.type_season = type_season;
	}
	public String getName_season() {
		return name_season;
	}
	public void setName_season(String name_season) {
		this.name_season = name_season;
	}
	public Boolean getPublic_season() {
		return public_season;
	}
	public void setPublic_season(Boolean public_season) {
		this.public_season = public_season;
	}
	public Boolean getPackagee() {
		return packagee;
	}
	public void setPackagee(Boolean packagee) {
		this.packagee = packagee;
	}
	public Boolean getCategory() {
		return category;
	}
	public void setCategory(Boolean category) {
		this.category = category;
	}
	public Boolean getTips() {
		return tips;
	}
	public void setTips(Boolean tips) {
		this.tips = tips;
	}
	public Boolean getVideo() {
		return video;
	}
	public void setVideo(Boolean video) {
		this.video = video;
	}
	
	public String getBookmark() {
		return bookmark;
	}
	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}
	public String getSplashscreen_duration() {
		return splashscreen_duration;
	}
	public void setSplashscreen_duration(String splashscreen_duration) {
		this.splashscreen_duration = splashscreen_duration;
	}
	public String getSplashvideo() {
		return splashvideo;
	}
	public void setSplashvideo(String splashvideo) {
		this.splashvideo = splashvideo;
	}
		
	/**
	 * Returns false rather than null on a fresh object because of the field's default.
	 */
	public Boolean getIs_book_sponsor() {
		return is_book_sponsor;
	}
	public void setIs_book_sponsor(Boolean is_book_sponsor) {
		this.is_book_sponsor = is_book_sponsor;
	}
	public String getBook_sponsor() {
		return book_sponsor;
	}
	public void setBook_sponsor(String book_sponsor) {
		this.book_sponsor = book_sponsor;
	}
	public String getBook_image() {
		return book_image;
	}
	public void setBook_image(String book_image) {
		this.book_image = book_image;
	}
	/**
	 * book_from and book_to read 0 until set; nothing here checks that book_from is not above
	 * book_to.
	 */
	public Integer getBook_from() {
		return book_from;
	}
	public void setBook_from(Integer book_from) {
		this.book_from = book_from;
	}
	public Integer getBook_to() {
		return book_to;
	}
	public void setBook_to(Integer book_to) {
		this.book_to = book_to;
	}
}
