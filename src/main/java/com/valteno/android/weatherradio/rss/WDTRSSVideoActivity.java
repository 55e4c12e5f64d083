/*
 * Feed list of videos that, on a tap, asks the system to open the record's media URL with any app
 * that handles ACTION_VIEW for it, using a MIME type guessed from the URL's file extension. Feed
 * URL and heading come from the "url" and "name" extras.
 */
package com.valteno.android.weatherradio.rss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.rss.WDTRSSFeedRecord;

public class WDTRSSVideoActivity extends WDTRSSBaseActivity {
	String title;

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SafeJsonObject extras = getExtras();
        // Unlike the sibling screens, a null extras object is checked here; the heading is still
        // set when the "name" extra is missing, in which case it is set to null.
        if (extras != null) {
            final String url = extras.getString("url");

            if (url != null) {
                super.loadFeed(url);
            }

            title = extras.getString("name");
            ((TextView) findViewById(R.id.sidebarContentTitle)).setText(title);
        }
    }
	
	 @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	        WDTRSSFeedRecord rec = (WDTRSSFeedRecord) records.get(position);

            final String mediaUrl = rec.getMediaUrl();

            // The type is inferred from the extension, so a URL ending in "clip.mp4" gives "mp4"
            // and then "video/mp4"; an extension the platform does not know leaves mimeType null
            // and the intent carries only the URI.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

            //Open player with videoplayer
            Intent intent = new Intent(Intent.ACTION_VIEW);

            //Setting data uri
            intent.setDataAndType(Uri.parse(mediaUrl), mimeType);
            startActivity(intent);
	    }
}
