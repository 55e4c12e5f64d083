/*
 * Turns a description's HTML into single-line plain text and stores it on the shared record, or
 * stores an empty string when there is no text.
 */
package com.valteno.android.common.rss;

import android.sax.EndTextElementListener;
import android.text.Html;

final class DescriptionEndListener implements EndTextElementListener {
	private final WDTRSSFeedRecord record;
    final FeedParseTask parent;
	
	DescriptionEndListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}	
	
	@Override
	public final void end(String body) {
		if (body != null) {
			// fromHtml decodes entities and drops markup. The replaceAll steps then remove listed
			// tags that remain as text, for example "&lt;br/&gt;" decoded to "<br/>".
			String s = Html.fromHtml(body).toString();
			
			// Self-closing tags are handled first, then opening tags, then closing tags, and each
			// is replaced with a space.
			s = s.replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?/>"," ");
			s = s.replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?>"," ");
			s = s.replaceAll("</(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span)>"," ");
			s = s.replace('\n', ' ');
			s = s.replace('\u00A0', ' ');	//&nbsp; symbol
			s = s.replace('\uFFFC', ' ');	//object replacement character
			// This runs a single pass, so each pair of spaces becomes one: four spaces become two,
			// and three become two.
			s = s.replaceAll("  "," ");
			s = s.trim();
			
			record.setDescription(s);
		} else {
			record.setDescription("");
		}
	}
}
