/*
 * Holds one chat entry as three mutable string fields, a sender name, its text and an image URL,
 * each set and read through plain accessors.
 */
package com.fenrifen;

public class Chat {
	private String name;
	private String text;
	private String imageUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
