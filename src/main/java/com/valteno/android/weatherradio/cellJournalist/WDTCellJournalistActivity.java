/*
 * Lists the entries of an Atom feed in a pull-to-refresh grid and offers photo uploads. Entries
 * come from the shared AtomFeedLoader singleton. The activity registers as its observer in
 * onCreate, starts polling in onResume, stops in onPause and unregisters in onDestroy. Each
 * notification reaches update and is posted to the UI thread, where ItemsUpdateRunnable replaces
 * items and refreshes the adapter.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import unnamed.AtomFeedLoader;

public class WDTCellJournalistActivity extends WDTBaseActivity implements Observer {

	PullToRefreshGridView pullToRefreshGrid;
	JournalistAdapter adapter;
	ArrayList items;
	String title;
	TextView emptyText;
	ProgressBar emptyProgress;
	Dialog uploadDialog;
	private AtomFeedLoader manager;
	private ImageButton rightButton;
	/**
	 * Built at construction and shared by the dialog's cancel, camera and gallery buttons.
	 */
	View.OnClickListener dialogClickListener = new UploadOptionClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celljournalist);
		
		SafeJsonObject extras = this.getExtras();
		
		title = extras.getString("name");
		((TextView)this.findViewById(R.id.sidebarContentTitle)).setText(title);
		
		rightButton = (ImageButton)this.findViewById(R.id.sidebarContentNavBarRightImageButton);
		
		if(extras.optBoolean("upload")) {
			rightButton.setImageResource(R.drawable.upload_photo_button);
			rightButton.setOnClickListener(new ShowUploadDialogListener(this));
		} else {
			// Without the upload flag, the right button is set to GONE, so it also gives up its
			// space in the layout.
			rightButton.setVisibility(View.GONE);
		}
		
		emptyProgress = (ProgressBar)findViewById(R.id.emptyProgressBar);
		emptyText = (TextView)findViewById(R.id.emptyTextView);
		items = new ArrayList<>();
		
		manager = AtomFeedLoader.getInstance();
		manager.addObserver(this);
		// The grid starts from whatever entries the loader already holds. An empty list shows the
		// loading state below until the first update arrives.
		items = manager.getEntries();
		
		if(items.size() == 0){
			emptyProgress.setVisibility(View.VISIBLE);
			emptyText.setText("Loading...");
		} else {
			emptyProgress.setVisibility(View.INVISIBLE);
			emptyText.setText("");
		}
		uploadDialog = new Dialog(this);
		uploadDialog.setTitle("Upload From");
		uploadDialog.setContentView(R.layout.dialog_celljournalist_upload);
		uploadDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// On devices without a camera, the camera choice is removed, which leaves gallery and
		// cancel.
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			uploadDialog.findViewById(R.id.cameraButton).setVisibility(View.GONE);
		}
		uploadDialog.findViewById(R.id.cancelButton).setOnClickListener(dialogClickListener);
		uploadDialog.findViewById(R.id.cameraButton).setOnClickListener(dialogClickListener);
		uploadDialog.findViewById(R.id.gallaryButton).setOnClickListener(dialogClickListener);
		
		// The adapter also reads this.items directly, so later replacements of that field stay
		// visible to it.
		adapter = new JournalistAdapter(this, this, items);
		adapter.setNotifyOnChange(true);
		
		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshGrid = (PullToRefreshGridView)findViewById(R.id.pullToRefreshGridView);
		pullToRefreshGrid.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshGrid.setShowIndicator(false);
		pullToRefreshGrid.setOnRefreshListener(new PullRefreshListener(this));
		
		pullToRefreshGrid.getRefreshableView().setOnItemClickListener(new GridItemClickListener(this));
		pullToRefreshGrid.getRefreshableView().setAdapter(adapter);
		
		// Save whatever we need for later
		SafeJsonObject feedExtras = this.getExtras();
		AtomFeedLoader loader = AtomFeedLoader.getInstance();
		// The loader is configured after the observer is registered but before onResume starts
		// polling, so this visit's polling uses this screen's feed URL.
		loader.setFeedUrl(feedExtras.getString("feedUrl") );
		loader.setTitle(feedExtras.getString("vendorId"));
		loader.setName(feedExtras.getString("partitionId"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		manager.stopPolling();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		manager.startPolling();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the singleton would keep a reference to the destroyed activity and keep
		// posting updates to it.
		manager.deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// update can run on whichever thread notifies, and the view changes in ItemsUpdateRunnable
		// must run on the main thread.
		runOnUiThread(new ItemsUpdateRunnable(this, data));
	}
}
