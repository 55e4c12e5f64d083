/*
 * Binds a list of twitter4j statuses, shared by reference with the owning screen, to list rows
 * showing author, handle, age and text. Counts and items are read straight from that list rather
 * than from ArrayAdapter's own storage, so edits made to it show after notifyDataSetChanged. Each
 * row's age is computed at bind time, and profile images go through a corner-rounding image
 * loader.
 */
package com.valteno.android.weatherradio.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;
import java.util.Date;

import twitter4j.Status;

import unnamed.UrlImageLoader;

public final class TweetAdapter extends ArrayAdapter {

    /**
     * Same list object the caller passes in; the adapter does not copy it.
     */
    ArrayList statuses;
    private int layoutResId = R.layout.listitem_twitter;
    private ImageView userImageView;
    private TextView userNameView;
    private TextView screenNameView;
    private TextView durationView;
    private TextView tweetTextView;
    private final UrlImageLoader imageLoader;
    LayoutInflater inflater;

    public TweetAdapter(Context context, ArrayList statuses) {
        // The superclass gets only the layout, so its internal list stays empty, which is why
        // getCount and getItem are overridden.
        super(context, R.layout.listitem_twitter);
        this.inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.statuses = statuses;
        imageLoader = new UrlImageLoader();
        imageLoader.roundCorners();
    }

    @Override
    public final int getCount() {
        return statuses.size();
    }

    @Override
    public final Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are positions, so they shift when new tweets are inserted at the front.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Recycled rows are reused as they are; the text fields below are rebound on every
            // call.
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        userImageView = (ImageView)convertView.findViewById(R.id.userImage);
        userNameView  = (TextView)convertView.findViewById(R.id.userName);
        screenNameView  = (TextView)convertView.findViewById(R.id.userScreenName);
        durationView  = (TextView)convertView.findViewById(R.id.duration);
        tweetTextView  = (TextView)convertView.findViewById(R.id.text);
        Status status = (Status)statuses.get(position);
        long start  = status.getCreatedAt().getTime();
        Date currentTime = new Date();
        long endTime = currentTime.getTime();
        String duration;
        // Age in whole seconds, truncated: 5000 s gives "1h", 90 s gives "1m", 200000 s gives
        // "2d"; a creation time in the future yields a negative value that lands in the seconds
        // branch.
        int seconds = (int)((endTime - start)/1000);
        if (seconds < 60) {
        	duration = String.format("%ss", seconds);
        } else if(seconds < 3600) {
        	duration = String.format("%sm", seconds/60);
        } else if(seconds < 86400) {
        	duration = String.format("%sh", seconds/3600);
        } else {
        	duration = String.format("%sd", seconds/86400);
        }
        // Rebuilds the profile image URL as http with only host and path, so any original scheme,
        // port or query is dropped.
        String thumbUrl = "http://" + status.getUser().getProfileImageURL().getHost() + status.getUser().getProfileImageURL().getPath();
        userNameView.setText( status.getUser().getName());
        screenNameView.setText("@" + status.getUser().getScreenName());
        durationView.setText(duration);
        tweetTextView.setText(status.getText());
        if( thumbUrl.equals( "x")) {
            userImageView.setVisibility(View.INVISIBLE);
        } else {
            imageLoader.load(thumbUrl, userImageView);
        }
        return convertView;
    }
}
