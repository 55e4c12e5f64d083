package com.valteno.android.weatherradio.firstlaunch;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;

/**
 * Shows a progress dialog while media info downloads and refreshes the provider view when the info
 * arrives.
 */
final class MediaStatusReceiver extends BroadcastReceiver {
	
	private ProgressDialog progressDialog;
	
	final WDTFirstLaunchProviderActivity activity;
	
	public MediaStatusReceiver(final WDTFirstLaunchProviderActivity activity) {
		this.activity = activity;
	}
	
	
    /**
     * Registers this receiver for the media status and media info broadcasts.
     *
     * @param context context to register with.
     */
    public void register(final Context context) {
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        // Action names carry the package name so they match what the media broadcasts send.
        IntentFilter intentFilter = new IntentFilter(packageName + ".mediaStatus");
        intentFilter.addAction(packageName + ".mediaInfo");

        // Local broadcasts only, delivered within this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    
    /**
     * Unregisters this receiver.
     * 
     * @param context context to unregister from.
     */
    public void unregister(final Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
    
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        /* Get the type of the data */
        String valueType = intent.getAction();

        /* Show/hide the progress dialog based on the media status */
        String packageName = WDTBaseApplication.getInstance().getPackageName();

        if (valueType.equals(packageName + ".mediaStatus")) {
        	
        	// Status codes: 1 means downloading, 2 and 3 mean failed or finished; a missing extra
        	// reads as 0 and is ignored.
        	int status = intent.getIntExtra("data", 0);
        	
        	switch (status) {
        	
        		// Downloading media info
        		case 1:
        			
		        	// Each status 1 replaces the field, so an earlier dialog still showing is no
		        	// longer reachable for dismissal.
		        	progressDialog = ProgressDialog.show(
		        			activity,
		        				"",
		        				activity.getString(R.string.gettingMediaInfo),
		        				true);
        			break;
        			
        		// Download failed or finished
        		case 2:
        		case 3:
        			
        			// Relies on a status 1 arriving first; otherwise progressDialog is null here.
        			progressDialog.dismiss();
        			break;
        			
        		default:
        			break;
        	}
            
        } else if (valueType.equals(packageName + ".mediaInfo")) {
        	// The result list first, then the feedback text and the single-result choice.
        	WDTFirstLaunchProviderActivity.showResults(activity);
        	WDTFirstLaunchProviderActivity.updateFeedback(activity);
        }
    }
}
