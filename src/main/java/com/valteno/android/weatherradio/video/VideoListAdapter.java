package com.valteno.android.weatherradio.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.rss.WDTRSSFeedRecord;

import unnamed.DisplayUtils;
import unnamed.UrlImageLoader;

/**
 * Rows for the activity's video records: title, description and a rounded thumbnail, which is
 * left out when the record's thumbnail URL is "x". Reads the activity's records list itself, so
 * rows follow it after notifyDataSetChanged.
 */
final class VideoListAdapter extends ArrayAdapter {
	/**
	 * Source of the records; the adapter reads this list on every call.
	 */
	final WDTMediaVideoListActivity activity;
	LayoutInflater inflater;

	private final UrlImageLoader imageLoader;

	public VideoListAdapter(WDTMediaVideoListActivity activity, Context context) {
		// getCount and getItem below read activity.records each time, not the list passed here.
		super(context, R.layout.listitem_rssfeedlist, activity.records);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;

		imageLoader = new UrlImageLoader();
		imageLoader.roundCorners();
		// Thumbnails are scaled for a 100 by 57 dp frame; at density 2.0 that is 200 by 114
		// pixels.
		imageLoader.setTargetSize((int) DisplayUtils.dpToPixels(100.0F, context),
				(int) DisplayUtils.dpToPixels(57.0F, context));
	}

	private WDTRSSFeedRecord getRecord(int position) {
		return (WDTRSSFeedRecord) activity.records.get(position);
	}

	@Override
	public final int getCount() {
		return activity.records.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; title, description and thumbnail are all set again
		// below, so nothing from its last record stays.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.listitem_rssfeedlist, parent, false);

		TextView title = (TextView) row.findViewById(R.id.rssTitle);
		TextView desc = (TextView) row.findViewById(R.id.rssDesc);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.rssThumbnail);

		WDTRSSFeedRecord rec = getRecord(position);
		title.setText(rec.getTitle());
		desc.setText(rec.getDescription());

		// A reused row may still show another record's thumbnail; the loader shows it again.
		thumbnail.setVisibility(View.GONE);
		String thumbnailUrl = rec.getThumbnailUrl();
		// A null URL or the marker "x" means the record has no thumbnail, and the row keeps it
		// hidden.
		if (thumbnailUrl != null && !thumbnailUrl.equals("x")) {
			imageLoader.load(thumbnailUrl, thumbnail);
		}
		return row;
	}
}
