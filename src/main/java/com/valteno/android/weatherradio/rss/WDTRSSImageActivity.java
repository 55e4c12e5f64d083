/*
 * Feed list of images whose feed URL and heading come from the "url" and "name" extras. Tapping a
 * row opens the RSS media viewer with the whole record list, the tapped position as "index" and
 * the heading as "title".
 */
package com.valteno.android.weatherradio.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForRssActivity;

public class WDTRSSImageActivity extends WDTRSSBaseActivity {
	String title;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SafeJsonObject extras = getExtras();        
        
        final String url = extras.getString("url");
        
		if (url != null) {
			super.loadFeed(url);
		}
		
		title = extras.getString("name");
		
        // set the navbar title
        if (title != null) {
            TextView sidebarContentTitle = (TextView) findViewById(R.id.sidebarContentTitle);
            sidebarContentTitle.setText(title);
        }
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, WDTMediaViewerForRssActivity.class);
		intent.putExtra("index", position);
		intent.putExtra("title", title);
		// The full list is sent rather than one record, together with the index above; its
		// elements must be Parcelable for the Intent to carry them.
		intent.putParcelableArrayListExtra("data", records);
		startActivity(intent);
	}
}
