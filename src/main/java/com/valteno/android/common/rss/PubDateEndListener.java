/*
 * Passes the pubDate element's text to the record, which parses it in the RFC 822 format; text
 * that does not parse leaves the earlier date in place.
 */
package com.valteno.android.common.rss;

import android.sax.EndTextElementListener;

final class PubDateEndListener implements EndTextElementListener {
  private final WDTRSSFeedRecord record;
  final FeedParseTask parent;

  PubDateEndListener(FeedParseTask task, WDTRSSFeedRecord record) {
	  this.parent = task;
	  this.record = record;
  }
  @Override
  public final void end(String body) {
	  this.record.setPubDate(body);
  }
}
