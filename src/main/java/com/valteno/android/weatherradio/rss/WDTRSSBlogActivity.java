/*
 * Feed list whose feed URL and heading come from the screen's "url" and "name" extras. Tapping a
 * row opens that record's link in WDTRSSWebViewActivity, with the heading passed on as its
 * "title".
 */
package com.valteno.android.weatherradio.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.rss.WDTRSSFeedRecord;

public class WDTRSSBlogActivity extends WDTRSSBaseActivity {

	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        SafeJsonObject extras = getExtras();

        final String url = extras.getString("url");

		// Without a "url" extra no feed is requested, so the list stays empty.
		if (url != null) {
			super.loadFeed(url);
		}

		title = extras.getString("name");

        if (title != null) {
            TextView sidebarContentTitle = (TextView) findViewById(R.id.sidebarContentTitle);
            sidebarContentTitle.setText(title);
        }
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the same list the adapter displays, so it matches the tapped row.
		WDTRSSFeedRecord rec = (WDTRSSFeedRecord) records.get(position);
		Intent intent = new Intent(this, WDTRSSWebViewActivity.class);
		intent.putExtra("url", rec.getLink());
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
