/*
 * Holds one news feed item. The text fields and the flag are fixed at construction; the image
 * stays null until setImage is called.
 */
package com.garraren.streaming.model;

import android.graphics.Bitmap;

/**
 * One news feed item. isEncoded marks items whose category is written in Sinhala.
 */
public class NewsDataModel {

	private final String title;
	private final String description;
	private final String link;
	private final boolean encoded;
	/**
	 * The only mutable field. Readers must allow for null until an image has been attached.
	 */
	private Bitmap image;

	public NewsDataModel(String title, String description, String link, boolean isEncoded) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.encoded = isEncoded;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public boolean isEncoded() {
		return encoded;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
