/*
 * Holds one user's profile as mutable fields: id, login name, nickname, photo name, signature,
 * free content text and a decoded Bitmap, each set through plain accessors.
 */
package com.fenrifen;

import android.graphics.Bitmap;

public class User {
	private String id;
	private String name;
	private String nickName;
	private String photoName;
	private String sign;
	private String content;
	/**
	 * A decoded image held in memory, kept apart from the photoName string.
	 */
	private Bitmap image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

}
