/*
 * Handles the start of an animation element by reading its five attributes and creating a fresh
 * animation on the shared record; the frame elements nested inside it then add their URLs to that
 * animation.
 */
package com.valteno.android.common.rss;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class AnimationStartListener implements StartElementListener {
	private final WDTRSSFeedRecord record;
    final FeedParseTask parent;
	
	AnimationStartListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}
	
	@Override
	public final void start(Attributes attributes) {
		// Each attribute must be present and numeric; otherwise parsing throws, and the whole feed
		// parse stops in FeedParseTask's catch block.
		int width = Integer.parseInt(attributes.getValue("width"));
		int height = Integer.parseInt(attributes.getValue("height"));
		int count = Integer.parseInt(attributes.getValue("cycles"));
		float duration = Float.parseFloat(attributes.getValue("frameDuration"));
		float pauseDuration = Float.parseFloat(attributes.getValue("pauseDuration"));
		
		record.createAnimation(width, height, count, duration, pauseDuration);
	}
}
