package com.valteno.android.weatherradio.mediaViewer;

import android.os.Bundle;

import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.rss.WDTRSSFeedRecordAnimationInfo;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Strings;

/**
 * Pages through the records of an image feed, passed as the "data" extra (WDTRSSFeedRecord list):
 * each shows its image (or else its thumbnail), or plays its animation.
 */
public class WDTMediaViewerForRssActivity extends WDTMediaViewerActivity {
	private ArrayList records;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The records must be there before the base class shows the first one.
		records = getIntent().getParcelableArrayListExtra("data");
		if (records == null) {
			// With a missing extra the list is empty, and the base class shows nothing.
			records = new ArrayList();
		}
		super.onCreate(savedInstanceState);
	}

	private WDTRSSFeedRecord getRecord(int position) {
		return (WDTRSSFeedRecord) records.get(position);
	}

	@Override
	protected int getItemCount() {
		return records.size();
	}

	@Override
	protected String getImageUrl(int position) {
		WDTRSSFeedRecord record = getRecord(position);
		// The image URL, or else the thumbnail URL.
		return Strings.isValid(record.getImageUrl()) ? record.getImageUrl() : record.getThumbnailUrl();
	}

	@Override
	protected String getCaption(int position) {
		return getRecord(position).getTitle();
	}

	@Override
	protected ArrayList getFrameUrls(int position) {
		WDTRSSFeedRecordAnimationInfo animation = getRecord(position).getAnimation();
		// No animation, or no frames, means the still image is shown.
		return animation != null ? animation.frameUrls : null;
	}

	@Override
	protected HashMap getSlideshowSettings(int position) {
		// The base class calls this only after getFrameUrls returned frames, so animation is not
		// null here.
		WDTRSSFeedRecordAnimationInfo animation = getRecord(position).getAnimation();
		HashMap settings = new HashMap();
		settings.put("frameDuration", Float.valueOf(animation.frameDuration));
		settings.put("pauseDuration", Float.valueOf(animation.pauseDuration));
		return settings;
	}
}
