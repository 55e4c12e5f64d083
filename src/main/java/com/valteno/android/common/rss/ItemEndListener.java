package com.valteno.android.common.rss;

import android.sax.EndElementListener;

import java.util.List;

/**
 * Stores a copy at each item end so later items do not overwrite it.
 */
final class ItemEndListener implements EndElementListener {
    private final List items;
    private final WDTRSSFeedRecord record;
    final FeedParseTask parent;

    ItemEndListener(FeedParseTask task, List items, WDTRSSFeedRecord record) {
        this.parent = task;
    	this.items = items;
        this.record = record;
    }

    @Override
    public final void end() {
        items.add(record.copy());
        
        // The link, description and media fields are reset, so none carries over to the next item
        // if it lacks them.
        record.setLink(null);
        record.setDescription(null);
        record.setMediaUrl("");
        record.setFileSize(0);
        record.setThumbnailUrl(null);
        record.setImageUrl(null);
        record.clearAnimation();
    }
}
