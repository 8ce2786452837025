/*
 * Holds one inflated chat row and finds its photo, name and message views on first request. It
 * keeps each one found, so later binds of a recycled row skip findViewById.
 */
package com.fenrifen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChatListViewCache {
	private View baseView;
	private ImageView imageView;
	private TextView userName;
	private TextView chatMsg;

	/**
	 * The row view must be the inflated chatlistviewitem layout, since the lookups use its view
	 * ids.
	 */
	public ChatListViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.chatuserphoto);
		}
		return imageView;
	}
	
	public TextView getUserName() {
		if (userName == null) {
			userName = (TextView) baseView.findViewById(R.id.oneusernametext);
		}
		return userName;
	}
	
	public TextView getChatMsg() {
		if (chatMsg == null) {
			chatMsg = (TextView) baseView.findViewById(R.id.onechattext);
		}
		return chatMsg;
	}

}
