/*
 * Binds Chat items to chatlistviewitem rows for the chat ListView, recycling rows with a
 * ChatListViewCache kept in the row tag. On each bind the photo view gets a fresh random UUID tag,
 * and ToolImageLoader is asked for the image. The loader either returns a drawable at once or
 * later calls back with the same UUID. The callback looks the view up by that tag in the ListView,
 * so an image that arrives after the row was rebound, and so retagged, matches no view and is
 * dropped.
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

public class ChatMsgViewAdapter extends ArrayAdapter<Chat> { 
	private ToolImageLoader asyncImageLoader;
	private ListView listView;
	
	public ChatMsgViewAdapter(Activity activity, List<Chat> imageAndTexts, ListView listView) {
        // Resource id 0 is passed because getView inflates rows itself.
        super(activity, 0, imageAndTexts);
        this.listView = listView;
        asyncImageLoader = new ToolImageLoader();
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();
        View rowView = convertView;
        ChatListViewCache viewCache;

        if (rowView == null) {
          LayoutInflater inflater = activity.getLayoutInflater();
          rowView = inflater.inflate(R.layout.chatlistviewitem, null);
          viewCache = new ChatListViewCache(rowView);
          rowView.setTag(viewCache);
        } else {
          viewCache = (ChatListViewCache) rowView.getTag();
        }
        
        // 装载数据
        Chat imageAndText = getItem(position);
        String imageUrl = imageAndText.getImageUrl();
        ImageView imageView = viewCache.getImageView();
        // A new UUID on every bind means an older pending callback can no longer match this view.
        String uuid = UUID.randomUUID().toString();
        imageView.setTag(uuid);
       
        Drawable cachedImage = asyncImageLoader.loadDrawable(uuid, imageUrl, new ToolImageLoader.ImageCallback() {
          public void imageLoaded(String uuid, Drawable imageDrawable, String imageUrl) {
            ImageView imageViewByTag = (ImageView) listView.findViewWithTag(uuid);
            // A failed load, which gives a null drawable, leaves the placeholder in place.
            if (imageViewByTag != null&&imageDrawable!=null) {
              imageViewByTag.setImageDrawable(imageDrawable);
            }
          }
        });
        
        // Shows the placeholder R.drawable.c until the callback brings the image.
        if (cachedImage == null) {
            imageView.setImageResource(R.drawable.c);
        }
        else {
          imageView.setImageDrawable(cachedImage);
        }
        
        TextView username = viewCache.getUserName();
        username.setText(imageAndText.getName());
        
        TextView chattext = viewCache.getChatMsg();
        chattext.setText(imageAndText.getText());
        
        return rowView;
      }
}
