/*
 * Shows school closings held by a shared manager instance and listens to it as an Observer.
 * onCreate sets the heading and feed URL from the Intent extras and registers the screen with the
 * manager; onResume and onPause start and stop its updates, and onDestroy removes the screen as an
 * observer. Each update rebuilds the list on the UI thread, grouping closings into sections by the
 * first character of the school name, or shows a message when there are none.
 */
package com.valteno.android.weatherradio.schoolClosings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.gui.listAdapters.WDTFastScrollingSectionedListAdapter;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.SchoolClosing;
import unnamed.SchoolClosingsManager;

public class WDTSchoolClosingsActivity extends WDTBaseActivity implements Observer {
	private SchoolClosingsManager closingsLoader;
	private ArrayList closings = new ArrayList();
	TextView emptyText;
	ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_school_closings);
        Bundle extras = this.getIntent().getExtras();
        TextView sideBarTitle = (TextView) findViewById(R.id.sidebarContentTitle);
        // Throws if the Intent has no extras; "NAME" and "URL" fall back to the sidebar item's
        // config "name" and "url".
        sideBarTitle.setText(extras.getString("NAME", getExtras().getString("name")));
        progressBar = (ProgressBar) findViewById(R.id.emptyProgressBar);
        emptyText = (TextView) findViewById(R.id.emptyTextView);
        String feedUrl = extras.getString("URL", getExtras().getString("url"));
        // The manager is one shared instance, so the feed URL is set on that instance before this
        // screen starts listening to it.
        closingsLoader = SchoolClosingsManager.getInstance();
        closingsLoader.setFeedUrl(feedUrl);
        closingsLoader.addObserver(this);
        if (closings.size() == 0) {
        	progressBar.setVisibility(View.VISIBLE);
            emptyText.setText("Loading...");
        } else {
        	progressBar.setVisibility(View.INVISIBLE);
            emptyText.setText("");
        }
    }
        
    @Override
	public void onPause() {
		super.onPause();
		// Updates run while the screen is shown and are stopped while it is paused; this object
		// stays an observer until it is destroyed.
		closingsLoader.stopUpdates();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		closingsLoader.startUpdates();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer here stops the shared manager from keeping a reference to a
		// finished screen.
		closingsLoader.deleteObserver(this);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The notification may come from a background thread, so all view work is posted to the UI
		// thread; runOnUiThread runs it at once if already on that thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The spinner is hidden on every update, whether closings, an error or nothing
				// arrived.
				progressBar.setVisibility(View.GONE);
				ArrayList<SchoolClosing> list = SchoolClosingsManager.getInstance().getClosings();
		    	if (list != null && list.size() > 0) {
		    		emptyText.setVisibility(View.GONE);
					// A new sectioned adapter is built on every update, replacing the old one
					// rather than changing it.
					WDTFastScrollingSectionedListAdapter mSchoolClosingsListAdapter = new WDTFastScrollingSectionedListAdapter(WDTSchoolClosingsActivity.this);
					ArrayList<String> sectionLetters = new ArrayList<String>();
					for (SchoolClosing sc : list) {
						// Every name must be non-empty or charAt(0) throws; letters are
						// case-sensitive, so "a" and "A" form separate sections.
						String firstLetter = String.valueOf(sc.getName().charAt(0));
					    // Sections keep the order of first appearance: names "Avon", "Baker",
					    // "Ashby" give sections "A" then "B".
					    if (!sectionLetters.contains(firstLetter)) {
					    	sectionLetters.add(firstLetter);
					    }
					}
					// For each section the whole list is scanned again, so "A" above holds Avon
					// then Ashby in list order.
					for (String name : sectionLetters) {
						List<Map<String, String>> data = new LinkedList<Map<String, String>>();
						for (SchoolClosing closing : list) {
							String firstLetter = String.valueOf(closing.getName().charAt(0));
							if (firstLetter.equals(name)) {
								String schoolName = closing.getName();
								String status = closing.getStatus();
								Map<String, String> map = new HashMap<String, String>();
						        map.put("schoolName", schoolName);
						        map.put("status", status);
						        data.add(map);
							}
						}
						// Parallel arrays: the "schoolName" key fills R.id.schoolName and "status"
						// fills R.id.schoolStatus in each row.
						String[] from = new String[] {"schoolName","status"};
				        int[] to = new int[] { R.id.schoolName, R.id.schoolStatus};
			            
				        final SimpleAdapter schoolsAdapter = new SimpleAdapter(WDTSchoolClosingsActivity.this, data, R.layout.listitem_schoolclosings, from, to);
				        mSchoolClosingsListAdapter.addSection(name, name, schoolsAdapter);
					}
					// If the layout has no such list view, the adapter is built but never shown.
					ListView lv = (ListView) findViewById(R.id.schoolClosings);
					if (lv != null) {
						lv.setAdapter(mSchoolClosingsListAdapter);
					}
                    // Returning here skips the empty-list message below.
                    return;
		    	}
			
	    		// Reached when the list is null or empty; an error message from the manager takes
	    		// priority over the no-closings text.
	    		String errorMessage = SchoolClosingsManager.getInstance().getErrorMessage();
	    		// No error and a closings count of zero: no closings are reported
	    		if (errorMessage == null && SchoolClosingsManager.getInstance().getClosingCount() == 0) {
	    			errorMessage = "No Closings Reported";
	    		}
				emptyText.setText(errorMessage);
			}
		});
	}
}
