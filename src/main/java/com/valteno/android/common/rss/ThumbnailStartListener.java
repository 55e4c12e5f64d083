/*
 * Stores a media thumbnail's url attribute as the record's thumbnail URL; a missing url stores
 * null, and a later thumbnail in the same item replaces an earlier one.
 */
package com.valteno.android.common.rss;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ThumbnailStartListener implements StartElementListener {
	private final WDTRSSFeedRecord record;
	final FeedParseTask parent;

	ThumbnailStartListener(FeedParseTask task, WDTRSSFeedRecord record) {
	  this.parent = task;
	  this.record = record;
	}
	
	@Override
	public final void start(Attributes attributes) {
	  record.setThumbnailUrl(attributes.getValue("url"));
	}
}
