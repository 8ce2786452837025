/*
 * Binds each Event to a list row showing an event image, up to six user photos, and the event
 * name, address and time. Rows are recycled through the EventListViewCache stored as the row's
 * tag, and every image goes through one ToolImageLoader shared by the adapter. Each ImageView gets
 * a new random UUID tag on every bind. A load callback finds its target with
 * listView.findViewWithTag, so a late callback for a row that has since been rebound finds nothing
 * and is dropped.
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

public class EventListAdapter extends ArrayAdapter<Event> {

	/**
	 * Searched by tag in each image callback to find the view that is still waiting for that
	 * image.
	 */
	private ListView listView;
	/**
	 * One loader per adapter, used for all seven images of every row.
	 */
	private ToolImageLoader asyncImageLoader;

	public EventListAdapter(Activity activity, List<Event> imageAndTexts,
		ListView listView) {
		super(activity, 0, imageAndTexts);
		this.listView = listView;
		asyncImageLoader = new ToolImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;
		EventListViewCache viewCache;
		// A fresh row is inflated and its cache attached as the tag. A recycled row reuses that
		// cache, so the view lookups happen once per row view.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.eventlistviewitem, null);
			viewCache = new EventListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (EventListViewCache) rowView.getTag();
		}
		Event imageAndText = getItem(position);
		String imageUrl = imageAndText.getImageUrl();
		final ImageView imageView = viewCache.getImageView();
		// The new UUID replaces whatever tag the recycled ImageView held, so callbacks from its
		// previous binding miss it.
		final String uuid = UUID.randomUUID().toString();
		imageView.setTag(uuid);
		// A non-null return is shown at once. Otherwise drawable c is set now, and the callback
		// sets the image later, but only if the view still carries this uuid and the drawable is
		// not null.
		Drawable cachedImage = asyncImageLoader.loadDrawable(uuid, imageUrl,
				new ToolImageLoader.ImageCallback() {
					public void imageLoaded(String uuid,
							Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(uuid);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.c);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		String up = imageAndText.getUserPhoto();
		String pos = String.valueOf(position);

		ImageView imageView1 = viewCache.getImageView1();
		// All six photo views are retagged before any load starts, including those that will only
		// get c, so stale callbacks reach none of them.
		final String uuid1 = UUID.randomUUID().toString();
		imageView1.setTag(uuid1);
		ImageView imageView2 = viewCache.getImageView2();
		final String uuid2 = UUID.randomUUID().toString();
		imageView2.setTag(uuid2);
		ImageView imageView3 = viewCache.getImageView3();
		final String uuid3 = UUID.randomUUID().toString();
		imageView3.setTag(uuid3);
		ImageView imageView4 = viewCache.getImageView4();
		final String uuid4 = UUID.randomUUID().toString();
		imageView4.setTag(uuid4);
		ImageView imageView5 = viewCache.getImageView5();
		final String uuid5 = UUID.randomUUID().toString();
		imageView5.setTag(uuid5);
		ImageView imageView6 = viewCache.getImageView6();
		final String uuid6 = UUID.randomUUID().toString();
		imageView6.setTag(uuid6);

		// user photo URLs are joined with '|'
		String[] uparray = null;
		int upi = 0;
		// The literal string "null" is treated like a missing value, leaving upi at 0 so all six
		// slots show c.
		if (up != null && !up.equals("null")) {
			// split takes a regex, so the bar is escaped. For "a.png|b.png|d.png" upi is 3: slots
			// 1 to 3 load those URLs and slots 4 to 6 show c. Entries past the sixth are never
			// shown.
			uparray = up.split("\\|");
			upi = uparray.length;
		}
		// Slot k is loaded only when upi >= k, so uparray[k-1] is always in range; the six blocks
		// differ only in index and target view.
		if (upi >= 1) {

			String imageUrl1 = uparray[0];
			Drawable cachedImage1 = asyncImageLoader.loadDrawable(uuid1, imageUrl1,
					new ToolImageLoader.ImageCallback() {
						public void imageLoaded(String uuid,
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(uuid);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cachedImage1 == null) {
				imageView1.setImageResource(R.drawable.c);
			} else {
				imageView1.setImageDrawable(cachedImage1);
			}

		} else {

			// Also resets a recycled view that may still show a photo from its previous event.
			imageView1.setImageResource(R.drawable.c);
		}

		if (upi >= 2) {

			String imageUrl2 = uparray[1];
			Drawable cachedImage2 = asyncImageLoader.loadDrawable(uuid2, imageUrl2,
					new ToolImageLoader.ImageCallback() {
						public void imageLoaded(String uuid,
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(uuid);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cachedImage2 == null) {
				imageView2.setImageResource(R.drawable.c);
			} else {
				imageView2.setImageDrawable(cachedImage2);
			}

		} else {

			imageView2.setImageResource(R.drawable.c);
		}
		if (upi >= 3) {

			String imageUrl3 = uparray[2];
			Drawable cachedImage3 = asyncImageLoader.loadDrawable(uuid3, imageUrl3,
					new ToolImageLoader.ImageCallback() {
						public void imageLoaded(String uuid,
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(uuid);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cachedImage3 == null) {
				imageView3.setImageResource(R.drawable.c);
			} else {
				imageView3.setImageDrawable(cachedImage3);
			}

		} else {

			imageView3.setImageResource(R.drawable.c);
		}
		if (upi >= 4) {

			String imageUrl4 = uparray[3];
			Drawable cachedImage4 = asyncImageLoader.loadDrawable(uuid4, imageUrl4,
					new ToolImageLoader.ImageCallback() {
						public void imageLoaded(String uuid,
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(uuid);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cachedImage4 == null) {
				imageView4.setImageResource(R.drawable.c);
			} else {
				imageView4.setImageDrawable(cachedImage4);
			}

		} else {

			imageView4.setImageResource(R.drawable.c);
		}
		if (upi >= 5) {

			String imageUrl5 = uparray[4];
			Drawable cachedImage5 = asyncImageLoader.loadDrawable(uuid5, imageUrl5,
					new ToolImageLoader.ImageCallback() {
						public void imageLoaded(String uuid,
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(uuid);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cachedImage5 == null) {
				imageView5.setImageResource(R.drawable.c);
			} else {
				imageView5.setImageDrawable(cachedImage5);
			}

		} else {

			imageView5.setImageResource(R.drawable.c);
		}
		if (upi >= 6) {

			String imageUrl6 = uparray[5];
			Drawable cachedImage6 = asyncImageLoader.loadDrawable(uuid6, imageUrl6,
					new ToolImageLoader.ImageCallback() {
						public void imageLoaded(String uuid,
								Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(uuid);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cachedImage6 == null) {
				imageView6.setImageResource(R.drawable.c);
			} else {
				imageView6.setImageDrawable(cachedImage6);
			}

		} else {

			imageView6.setImageResource(R.drawable.c);
		}

		// The view named shopname shows the event name.
		TextView shopname = viewCache.getShopname();

		shopname.setText(imageAndText.getEventName());

		TextView address = viewCache.getAddress();
		address.setText(imageAndText.getAddress());

		TextView eventtime = viewCache.getEventtime();
		eventtime.setText(imageAndText.getEventTime());

		return rowView;

	}

}
