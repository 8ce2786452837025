/*
 * Caches the two child views of a my-events row, the user photo and the event name, finding each
 * on first request and reusing it afterward.
 */
package com.fenrifen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyEventListViewCache {
	private View baseView;
	private ImageView imageView;
	private TextView eventName;

	public MyEventListViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.itemuserphotoreply);
		}
		return imageView;
	}

	public TextView getEventName() {
		if (eventName == null) {
			eventName = (TextView) baseView.findViewById(R.id.itemeventnamereply);
		}
		return eventName;
	}

}
