/*
 * Base list screen for feed pages: onCreate sets up the layout, a visible progress bar, an empty
 * records list and an adapter over that list, and a subclass then calls loadFeed. When the loader
 * reports back through onFeedLoaded, the records are copied into the adapter's list, the list is
 * refreshed and the progress bar is hidden. onCreate must run before onFeedLoaded, since the
 * adapter and progress bar it uses are created there.
 */
package com.valteno.android.weatherradio.rss;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.rss.FeedListener;
import com.valteno.android.common.rss.FeedLoader;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class WDTRSSBaseActivity extends WDTBaseListActivity implements FeedListener {

    protected ArrayList records;
    private List feedRecords;
    private RssFeedAdapter adapter;
    int itemLayout;
    private String feedUrl;
    private int recordCount;
    private ProgressBar progressBar;

    public final void loadFeed(final String url) {
        feedUrl = url;

        if (feedUrl != null) {
            // With a null URL nothing is loaded and the progress bar stays visible.
            new FeedLoader(feedUrl, this).load();
        }
    }

    @Override
    public final void onFeedLoaded(List records) {
        feedRecords = records;

        // The count is taken from the first result and then kept, so later loads copy the same
        // number of records even if their result is longer.
        if (recordCount == 0) {
            recordCount = feedRecords.size();
        }

        // If a later result has fewer records than recordCount, get throws partway; the exception
        // is caught and the list keeps the records copied up to that point, while the refresh
        // below still runs.
        try {
            this.records.clear();

            for (int x = 0; x < recordCount; ++x) {
                WDTRSSFeedRecord record = (WDTRSSFeedRecord) feedRecords.get(x);
                this.records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Needed because the list was changed directly rather than through the adapter's own add
        // or clear methods, which setNotifyOnChange alone would cover.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss_feed_parser);

        recordCount = 0;
        itemLayout = R.layout.listitem_rssfeedlist;

        progressBar = (ProgressBar) findViewById(R.id.rssprogressBar);
        progressBar.setVisibility(View.VISIBLE);

        records = new ArrayList();
        adapter = new RssFeedAdapter(this, this, itemLayout, records);
        setListAdapter(adapter);
        adapter.setNotifyOnChange(true);
    }


}
