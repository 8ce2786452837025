/*
 * Wraps one inflated event-list row and finds its child views on first request. Each getter runs
 * findViewById once, keeps the result in its field and returns that field afterward, so a reused
 * row searches its view tree at most once per child. The row has a main image, six user-photo
 * slots, and text fields for the shop name, event time and address.
 */
package com.fenrifen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EventListViewCache {
	/**
	 * The row that every lookup searches. It is fixed for the cache's lifetime, so one cache
	 * serves exactly one row view.
	 */
	private View baseView;
	private ImageView imageView;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private TextView shopname;
	private TextView eventtime;
	private TextView address;

	public EventListViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		// A null result from findViewById, when the id is missing from the row layout, is not
		// kept, so that lookup repeats on every call.
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.maplistviewitemImage);
		}
		return imageView;
	}

	/**
	 * The six user slots map in order to imageViewUser1 through imageViewUser6.
	 */
	public ImageView getImageView1() {
		if (imageView1 == null) {
			imageView1 = (ImageView) baseView.findViewById(R.id.imageViewUser1);
		}
		return imageView1;
	}

	public ImageView getImageView2() {
		if (imageView2 == null) {
			imageView2 = (ImageView) baseView.findViewById(R.id.imageViewUser2);
		}
		return imageView2;
	}

	public ImageView getImageView3() {
		if (imageView3 == null) {
			imageView3 = (ImageView) baseView.findViewById(R.id.imageViewUser3);
		}
		return imageView3;
	}

	public ImageView getImageView4() {
		if (imageView4 == null) {
			imageView4 = (ImageView) baseView.findViewById(R.id.imageViewUser4);
		}
		return imageView4;
	}

	public ImageView getImageView5() {
		if (imageView5 == null) {
			imageView5 = (ImageView) baseView.findViewById(R.id.imageViewUser5);
		}
		return imageView5;
	}

	public ImageView getImageView6() {
		if (imageView6 == null) {
			imageView6 = (ImageView) baseView.findViewById(R.id.imageViewUser6);
		}
		return imageView6;
	}

	public TextView getShopname() {
		if (shopname == null) {
			shopname = (TextView) baseView.findViewById(R.id.maplistviewitemshopname);
		}
		return shopname;
	}

	public TextView getEventtime() {
		if (eventtime == null) {
			eventtime = (TextView) baseView.findViewById(R.id.maplistviewitemeventtime);
		}
		return eventtime;
	}

	public TextView getAddress() {
		if (address == null) {
			address = (TextView) baseView.findViewById(R.id.maplistviewitemaddr);
		}
		return address;
	}

}
