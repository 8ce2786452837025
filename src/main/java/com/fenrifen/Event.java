/*
 * Carries one event from the server's JSON list to the screens: MainActivity fills the id, name,
 * photo URL, time, address and user photo from each parsed entry. The title and the event name are
 * one field under two names, and a decoded Bitmap can be held next to its URL.
 */
package com.fenrifen;

import android.graphics.Bitmap;

public class Event {
	private String id;
	private String eventName;
	private String eventTime;
	private String address;
	private String content;
	private String imageUrl;
	private String userPhoto;
	/**
	 * A freshly parsed event leaves this null, and only setImage fills it.
	 */
	private Bitmap image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	// the detail screen calls the event's name its title
	public String getTitle() {
		return eventName;
	}

	/**
	 * Writing a title overwrites the event name, because both accessor pairs share the eventName
	 * field.
	 */
	public void setTitle(String title) {
		this.eventName = title;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

}
