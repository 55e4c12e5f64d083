/*
 * Takes an enclosure's url as the record's media URL, but only when it ends in one of four video
 * extensions.
 */
package com.valteno.android.common.rss;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class EnclosureStartListener implements StartElementListener {
	private final WDTRSSFeedRecord record;
	final FeedParseTask parent;

  EnclosureStartListener(FeedParseTask task, WDTRSSFeedRecord record) {
	  this.parent = task;
	  this.record = record;
  }
  @Override
  public final void start(Attributes attributes) {
    String attr = attributes.getValue("url");
    
    // The match is case-sensitive and includes any query, so "a.mp4?x=1" is rejected; a rejected
    // url leaves the current media URL as it was.
    if (attr != null && (attr.endsWith(".mp4") == true || attr.endsWith(".m3u8") == true || 
    					 attr.endsWith(".m4v") == true || attr.endsWith(".mov") == true)) {
      this.record.setMediaUrl(attr);
    }
  }
}
