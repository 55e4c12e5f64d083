/*
 * Adapter that turns the post JSON objects held by FacebookManager into list rows. It takes the
 * posts list from FacebookManager once, in the constructor, and getCount, getItem and getView read
 * that list rather than ArrayAdapter's own storage. Each row shows the author's name, the message
 * or story with any description, an avatar from the session's picture URL, an optional post image
 * and the like and comment counts. Both image loaders are set to round corners.
 */
package com.valteno.android.weatherradio.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacebookManager;
import unnamed.UrlImageLoader;

public final class WDTFacebookListViewAdapter extends ArrayAdapter {
	
	FacebookManager facebookSession;
	/**
	 * New posts only show after notifyDataSetChanged if this very list object gets them, because
	 * it is never fetched again.
	 */
	private ArrayList posts;
    LayoutInflater inflater;
    private int layoutId = R.layout.listitem_facebook;
    UrlImageLoader avatarLoader;
    UrlImageLoader imageLoader;
	
	public WDTFacebookListViewAdapter(Context context) {
    	super(context, R.layout.listitem_facebook);
    	facebookSession = FacebookManager.getInstance();
    	this.posts = facebookSession.getPosts();
        inflater = (LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
        this.avatarLoader = new UrlImageLoader();
        this.avatarLoader.roundCorners();
        this.imageLoader = new UrlImageLoader();
        this.imageLoader.roundCorners();
    } 
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list; WDTFacebookActivity
	 * subtracts the header rows before calling it.
	 */
	public JSONObject getPost(int index) {
		return (JSONObject) this.posts.get(index);
	}

	@Override
	public int getCount() {
		return this.posts.size();
	}

	@Override
	public Object getItem(int index) {
		return getPost(index);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so ids are not stable across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused, so every field below is reset for each post.
		if(view == null) {
			view = inflater.inflate(this.layoutId, parent, false);
		}
		TextView nameTextView = (TextView) view.findViewById(R.id.fromUserNameTextView);
		TextView postText = (TextView) view.findViewById(R.id.postText);
		ImageView avatarImageView = (ImageView) view.findViewById(R.id.fromUserImageView);
		ImageView postImageView = (ImageView) view.findViewById(R.id.postImageView);
		TextView postLikesCount = (TextView) view.findViewById(R.id.postLikesCount);
		TextView postCommentsCount = (TextView) view.findViewById(R.id.postCommentsCount);
		
		try {
			JSONObject post = (JSONObject) this.posts.get(position);
			String postId = post.getString("id");
			String postMessage = "";
			JSONObject from = post.getJSONObject("from");
			String name = from.getString("name");
			if(name == null) {
				name = "";
			}
			nameTextView.setText(name);
			
			postMessage = post.optString("message");
			if(postMessage == "") {
				postMessage = post.optString("story");
			}
			
			String description = post.optString("description");
			if(!description.equals("")) {
				// A message "Rain" with description "Details" becomes "Rain\n\nDetails".
				postMessage += "\n\n"+post.optString("description");
			}
			
			
			postText.setText(postMessage);
			String pictureUrl = this.facebookSession.getPictureUrl();
			// Every row gets the same avatar URL, taken from the session rather than from the
			// post.
			if(pictureUrl != null) {
				this.avatarLoader.load(pictureUrl, avatarImageView);
			}
			
			pictureUrl = post.optString("picture");
			if(!pictureUrl.equals("")) {
				postImageView.setVisibility(View.VISIBLE);
				this.imageLoader.load(pictureUrl, postImageView);
			} else {
				// Hiding the image is needed so a recycled row does not keep the previous post's
				// picture.
				postImageView.setVisibility(View.GONE);
			}
			
			JSONObject likesJSON =post.optJSONObject("likes"); 
			// Counts default to "0" when the object is missing; a present object without "count"
			// gives an empty string from optString.
			String likesCount = "0";
			if(likesJSON != null) {
				likesCount = post.getJSONObject("likes").optString("count");
			}
			postLikesCount.setText(likesCount);
			
			String commentsCount = "0";
			JSONObject commentsJSON =post.optJSONObject("comments");
			if(commentsJSON != null) {
				commentsCount = post.getJSONObject("comments").optString("count");
			}
			postCommentsCount.setText(commentsCount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
}
