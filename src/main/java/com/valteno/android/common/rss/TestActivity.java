/*
 * Activity that loads one fixed feed when created and logs each record's title and media URL.
 */
package com.valteno.android.common.rss;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class TestActivity extends Activity implements FeedListener{
	@Override
	public final void onFeedLoaded(List feed) {
		// The unchecked cast works because FeedParseTask fills the list only with WDTRSSFeedRecord
		// copies.
		for (WDTRSSFeedRecord feedItem : (List<WDTRSSFeedRecord>)feed) {
			Log.d("TestActivity", "- " + feedItem.getTitle());
			Log.d("TestActivity", "- " + feedItem.getMediaUrl());
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FeedLoader f = new FeedLoader("http://media.example/feeds?id=6650536&t=rss&app=wx&ptnr=wxApp", this);
        
        // The records arrive later through onFeedLoaded on the UI thread.
        f.load();
	}
}
