/*
 * Handles media content directly under an item. Image content sets the record's image URL. Video
 * content whose URL has a known video extension sets the media URL and the file size. Content with
 * any other medium is ignored.
 */
package com.valteno.android.common.rss;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class MediaContentStartListener implements StartElementListener {
	private final WDTRSSFeedRecord record;
	final FeedParseTask parent;

	MediaContentStartListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}

	@Override
	public final void start(Attributes attributes) {
		// When medium is missing, the type attribute is used instead, so type="video/mp4" counts
		// as video.
		String url = attributes.getValue("url"),
		medium = attributes.getValue("medium");

		if (medium == null)
			medium = attributes.getValue("type");

		// Content with neither a medium nor a type is skipped.
		if (url != null && medium != null) {	
			// The prefix check is case-insensitive; the image URL is stored as given, including
			// any query.
			if (medium.toLowerCase().startsWith("image") == true) {
				Log.d("WDTRssFeedParser", "-- media image url: " + url);
				record.setImageUrl(url);
			} else if(medium.toLowerCase().startsWith("video") == true) {
				String mediaUrl, strSize;
				int size;
				
				// The query is removed before the extension check, so "clip.m3u8?t=1" becomes
				// "clip.m3u8".
				mediaUrl = attributes.getValue("url").replaceAll("\\?.*", "");
				
				strSize = attributes.getValue("fileSize");
				medium = attributes.getValue("medium");
				
				if (medium == null) medium = attributes.getValue("type");
				
				if (strSize == null) strSize = "0";
				
				// A non-numeric fileSize counts as 0, as a missing one does.
				try { size = Integer.parseInt(strSize); } catch (NumberFormatException e) { size = 0; }
				
				if (mediaUrl != null) {
					// The extension check is case-sensitive; a video with any other extension
					// leaves the record's media URL unchanged.
					if (medium.toLowerCase().startsWith("video") == true &&
						(mediaUrl.endsWith(".mp4") || mediaUrl.endsWith(".m3u8") || mediaUrl.endsWith(".m4v") || mediaUrl.endsWith(".mov")))
					{ 
						mediaUrl = mediaUrl;
					} else {
						mediaUrl = null;
					}
				}
				
				strSize = attributes.getValue("fileSize");
				
				if(strSize == null) strSize = "0";
				
				try { size = Integer.parseInt(strSize); } catch (NumberFormatException e) { size = 0; }
				
				// The media URL and size are set together, with a missing or non-numeric fileSize
				// stored as 0.
				if (mediaUrl != null) {
					record.setMediaUrl(mediaUrl);
					record.setFileSize(size);
				}
			}
		}
	}
}
