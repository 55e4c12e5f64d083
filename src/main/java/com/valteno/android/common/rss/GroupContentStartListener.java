package com.valteno.android.common.rss;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class GroupContentStartListener implements StartElementListener {
	private final WDTRSSFeedRecord record;
	final FeedParseTask parent;

	GroupContentStartListener(FeedParseTask task, WDTRSSFeedRecord record) {
		this.parent = task;
		this.record = record;
	}

	/**
	 * Handles media:content inside media:group.
	 */
	@Override
	public final void start(Attributes attributes) {
		// Only video content whose url (without query) has a known video extension is kept
		
		String mediaUrl, strSize, medium;
		int size;
		
		strSize = attributes.getValue("fileSize");
		
		if(strSize == null) strSize = "0";
		
		// A non-numeric fileSize counts as 0, as a missing one does.
		try { size = Integer.parseInt(strSize); } catch (NumberFormatException e) { size = 0; }
	
		// Query string is removed so the extension check sees the path, for example "a.mp4?x=1"
		// becomes "a.mp4"; a missing url stays null.
		mediaUrl = attributes.getValue("url");
		if (mediaUrl != null) mediaUrl = mediaUrl.replaceAll("\\?.*", "");
		strSize = attributes.getValue("fileSize");
		medium = attributes.getValue("medium");
		
		if (medium == null) medium = attributes.getValue("type");
		
		if (strSize == null) strSize = "0";
		
		try { size = Integer.parseInt(strSize); } catch (NumberFormatException e) { size = 0; }
		
		if (mediaUrl != null) {
			// Without a medium or type the content is not taken as video.
			if (medium != null && medium.toLowerCase().startsWith("video") == true &&
				(mediaUrl.endsWith(".mp4") || mediaUrl.endsWith(".m3u8") || mediaUrl.endsWith(".m4v") || mediaUrl.endsWith(".mov")))
			{ 
				mediaUrl = mediaUrl;
			} else {
				mediaUrl = null;
			}
		}
		
		// A kept url also sets the file size, 0 when none is given.
		if (mediaUrl != null) {
			record.setMediaUrl(mediaUrl);
			record.setFileSize(size);
		}
	}
}
