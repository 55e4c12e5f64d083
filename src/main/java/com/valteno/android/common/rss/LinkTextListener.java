/*
 * Sets the record's link from an href attribute when the element starts and from the element's
 * text when it ends, so non-empty text wins.
 */
package com.valteno.android.common.rss;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class LinkTextListener implements TextElementListener {
	private final WDTRSSFeedRecord record;
    final FeedParseTask parent;
	
	LinkTextListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}	
	
	@Override
	public final void end(String body) {
		// Null or empty text keeps the href value, so <link href="u"/> leaves the link as "u".
		if(body != null && body.equals("") == false)
			this.record.setLink(body);
	}
	
	@Override
	public final void start(Attributes attributes) {	
		String link = attributes.getValue("href");
		
		if(link != null){
			this.record.setLink(link);
		}
	}
}
