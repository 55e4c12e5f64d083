/*
 * Binds feed records from the list passed in to rows of the given item layout: each row shows the
 * record's title and description, and its thumbnail view is hidden and then given to a URL image
 * loader when the record has a thumbnail URL other than the "x" marker. The adapter reads the same
 * list object its owner fills, so the owner's later changes to that list show up once it calls
 * notifyDataSetChanged. One image loader, set up once in the constructor with rounded corners and
 * a fixed target size, serves every row.
 */
package com.valteno.android.weatherradio.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.rss.WDTRSSFeedRecord;

import java.util.ArrayList;

import unnamed.DisplayUtils;
import unnamed.UrlImageLoader;

final class RssFeedAdapter extends ArrayAdapter {
	LayoutInflater inflater;
	ArrayList records;
	int itemLayout;
	/**
	 * Overwritten on every getView call, so it only ever holds the thumbnail view of the row bound
	 * most recently.
	 */
	ImageView thumbnailView;
    final WDTRSSBaseActivity activity;

	private final UrlImageLoader imageLoader;

	public RssFeedAdapter(WDTRSSBaseActivity activity, Context context, int itemLayout, ArrayList records) {
		super(context, itemLayout, records);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.records = records;
		this.itemLayout = itemLayout;
		
		imageLoader = new UrlImageLoader();
	    imageLoader.roundCorners();
	    
        // Sizes are given in dp and converted to pixels so thumbnails keep the same physical size
        // on any screen density; the cast truncates, for example 100 dp at density 1.5 gives 150
        // px and 57 dp gives 85 px.
        final int targetWidth = (int) DisplayUtils.dpToPixels(100.0F, context);
        final int targetHeight = (int) DisplayUtils.dpToPixels(57.0F, context);
	    
	    imageLoader.setTargetSize(targetWidth, targetHeight);
	}

	private WDTRSSFeedRecord getRecord(int position) {
		// Every element must be a WDTRSSFeedRecord; anything else fails here with a
		// ClassCastException when its row is drawn.
		return (WDTRSSFeedRecord) records.get(position);
	}

	@Override
	public final int getCount() {
		return records.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row;

		if (convertView == null) {
			// The parent is passed only for layout parameters; attachToRoot is false because the
			// list view adds the returned row itself.
			row = inflater.inflate(itemLayout, parent, false);
		} else {
			row = convertView;
		}

		TextView title = (TextView) row.findViewById(R.id.rssTitle);
		TextView desc = (TextView) row.findViewById(R.id.rssDesc);
		thumbnailView = (ImageView) row.findViewById(R.id.rssThumbnail);

		WDTRSSFeedRecord rec = getRecord(position);

		title.setText(rec.getTitle());
		desc.setText(rec.getDescription());
		
		final String thumbnailUrl = rec.getThumbnailUrl();

		// Reset before loading so that a recycled row never keeps the visibility left by the
		// record it showed before; rows whose record has no usable thumbnail URL stay gone.
		thumbnailView.setVisibility(View.GONE);
		
		// if there is a valid thumbnail image, load it
		if (thumbnailUrl != null && !thumbnailUrl.equals("x")) {
		    imageLoader.load(thumbnailUrl, thumbnailView);
		}
	
		return row;
	}
}
