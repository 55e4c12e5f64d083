package com.valteno.android.weatherradio.mediaViewer;

import android.os.Bundle;

import java.util.ArrayList;

import unnamed.AtomEntry;
import unnamed.AtomFeedLoader;
import unnamed.Strings;

/**
 * Pages through the viewers' uploads of the station's Atom feed, the list the journalist grid
 * shows: each shows its primary image, or else the original upload, or else its thumbnail.
 */
public class WDTMediaViewerForCellJournalistActivity extends WDTMediaViewerActivity {
	private ArrayList entries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list the grid was showing when tapped; a later fetch replaces the loader's list, not
		// this one.
		entries = AtomFeedLoader.getInstance().getEntries();
		super.onCreate(savedInstanceState);
	}

	private AtomEntry getEntry(int position) {
		return (AtomEntry) entries.get(position);
	}

	@Override
	protected int getItemCount() {
		return entries.size();
	}

	@Override
	protected String getImageUrl(int position) {
		AtomEntry entry = getEntry(position);
		if (Strings.isValid(entry.getLink())) {
			return entry.getLink();
		}
		// The fallback order is link, then id, then summary.
		return Strings.isValid(entry.getId()) ? entry.getId() : entry.getSummary();
	}

	@Override
	protected String getCaption(int position) {
		return getEntry(position).getTitle();
	}
}
