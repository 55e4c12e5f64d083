/*
 * Stores the title element's text unchanged; ItemEndListener does not reset the title between
 * items.
 */
package com.valteno.android.common.rss;

import android.sax.EndTextElementListener;

final class TitleEndListener implements EndTextElementListener {
	private final WDTRSSFeedRecord record;
    final FeedParseTask parent;
	
	TitleEndListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}	
	
	@Override
	public final void end(String body) {		
		this.record.setTitle(body);
	}
}
