/*
 * Binds each Event to a row of the user's event list showing its image and name, recycling rows
 * through the MyEventListViewCache stored as the row's tag. The image is loaded through
 * ToolImageLoader with a fresh random UUID tag on each bind. A callback therefore finds its
 * ImageView via listView.findViewWithTag only while the row still shows that event.
 */
package com.fenrifen;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

public class MyEventListAdapter extends ArrayAdapter<Event> {

	private ListView listView;
	private ToolImageLoader asyncImageLoader;

	public MyEventListAdapter(Activity activity, List<Event> replyList,
		ListView listView) {
		super(activity, 0, replyList);
		this.listView = listView;
		asyncImageLoader = new ToolImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;

		MyEventListViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.myeventlistviewitem, null);

			viewCache = new MyEventListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {

			viewCache = (MyEventListViewCache) rowView.getTag();
		}

		Event event = getItem(position);
		String imageUrl = event.getImageUrl();
		final ImageView imageView = viewCache.getImageView();
		final String uuid = UUID.randomUUID().toString();
		imageView.setTag(uuid);
		Drawable cachedImage = asyncImageLoader.loadDrawable(uuid, imageUrl,
				new ToolImageLoader.ImageCallback() {
					public void imageLoaded(String uuid,
											Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
							.findViewWithTag(uuid);
						// Only the view lookup is checked here, so whatever drawable the loader
						// delivers, null included, is set on a view that still carries this uuid.
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.c);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		TextView eventName = viewCache.getEventName();

		eventName.setText(event.getEventName());

		return rowView;

	}

}
