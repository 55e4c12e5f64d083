/*
 * Opens the media viewer for a tapped grid cell. It passes the cell's position as the "index"
 * extra and the feed title as "title".
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForCellJournalistActivity;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
	
	final WDTCellJournalistActivity activity;

	GridItemClickListener(WDTCellJournalistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,	long id) {
		Intent intent = new Intent(activity, WDTMediaViewerForCellJournalistActivity.class);
		// The position is the adapter position, which is the index into the activity's items list
		// that JournalistAdapter reads.
		intent.putExtra("index", position);
		intent.putExtra("title", activity.title);
		activity.startActivity(intent);
	}
}
