/*
 * Appends each frame element's url attribute to the animation that its enclosing animation element
 * created on the shared record.
 */
package com.valteno.android.common.rss;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class FrameStartListener implements StartElementListener {
	final private WDTRSSFeedRecord record;
    final FeedParseTask parent;
	
	FrameStartListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}

	@Override
	public final void start(Attributes attributes) {
		// A missing url attribute is appended as null.
		String frameUrl = attributes.getValue("url");
		
		record.addFrame(frameUrl);
	}
}
