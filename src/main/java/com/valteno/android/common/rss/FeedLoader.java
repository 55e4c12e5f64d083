/*
 * Holds a feed URL and a listener; load starts a FeedParseTask that reads the URL and passes the
 * records it finds to the listener.
 */
package com.valteno.android.common.rss;

import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

public final class FeedLoader {
	URL parsedUrl;
	FeedListener listener;
	AsyncTask task;
	private String url;
	
	public FeedLoader(String feedUrl, FeedListener feedListener){		
		this.listener = feedListener;
		this.url = feedUrl;
		
		try {
			// A malformed URL is only printed and leaves parsedUrl null; load then delivers an
			// empty list, because parseFeed catches the failure.
			parsedUrl = new URL(this.url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public final void load(){
		// Every call starts a new task, and the field keeps only the latest one.
		task = new FeedParseTask(this);
		task.execute();
	}
}
