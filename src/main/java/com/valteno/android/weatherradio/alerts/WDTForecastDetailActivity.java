/*
 * Shows one location's forecast text on a map that carries a radar overlay and a location marker,
 * and plays the forecast's spoken audio through the shared playback service. onCreate reads the
 * location from the intent, resets the player controls and restores them if the service already
 * holds this location's speech source. onStart registers receivers for progress and buffering
 * broadcasts and refreshes the map and text, and onStop unregisters them. Play clicks, buffering
 * states and progress broadcasts are handled in static methods that take the activity as an
 * argument. Each of these uses isCurrentAudio, which compares the service's source with audioUrl,
 * to decide whether the service's state belongs to this screen.
 */
package com.valteno.android.weatherradio.alerts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.gui.playButton.PlayState;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

import java.util.List;
import java.util.Locale;

import unnamed.ForecastManager;
import unnamed.MarkerOverlay;
import unnamed.RadarOverlay;
import unnamed.NetworkErrors;
import unnamed.ResourceUtils;

public class WDTForecastDetailActivity extends WDTBaseMapActivity implements SeekBar.OnSeekBarChangeListener {
	
	private MapView mapView;
	private RadarOverlay radarOverlay;
	WDTLocation location;
	String audioUrl;
	TextView playedTimeView;
	TextView remainingTimeView;
	WDTAudioDetailsPlayButton playButton;
	SeekBar seekBar;
	/**
	 * Length of the loaded audio in milliseconds, used as the seek bar maximum and to work out the
	 * remaining time; it stays 0 until read from the service or from a progress broadcast.
	 */
	int durationMs;
	/**
	 * These flags stop onStart from registering a receiver twice and stop onStop from
	 * unregistering one that is not registered.
	 */
	boolean isBufferingReceiverRegistered;
	boolean isProgressReceiverRegistered;
	/**
	 * Built once in onCreate and reused; each user seek overwrites its "seekpos" extra before it
	 * is broadcast.
	 */
	Intent seekIntent;
	
	/**
	 * Registered in onStart and unregistered in onStop, in step with the two local receivers
	 * below.
	 */
	private ForecastAudioReceiver lifecycleRegistrar;
	
	private BroadcastReceiver bufferingReceiver = new ForecastDetailIntentReceiver(this);
	private BroadcastReceiver progressReceiver = new ForecastDetailUpdateReceiver(this);


	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Setup content
        setContentView(R.layout.activity_locationalert_detail);
        lifecycleRegistrar = new ForecastAudioReceiver(this);
        
        String appPrefix = WDTWeatherRadioApp.getApp().getPackageName();
        // The title, speech lookup, marker and map centring all dereference location, so the
        // intent must carry it under this package-prefixed key.
        location = getIntent().getParcelableExtra(appPrefix+".location");
        
        // Sets up the title on the detail view
		((TextView)findViewById(R.id.sidebarContentTitle)).setText(location.getLocationName());
		
        playedTimeView = (TextView) findViewById(R.id.audioTimePlayed);
        playedTimeView.setGravity(Gravity.LEFT);
        
        remainingTimeView = (TextView) findViewById(R.id.audioTimeRemaining);
        remainingTimeView.setGravity(Gravity.LEFT);
        
        // Setup SeekBar
        seekBar = (SeekBar) findViewById(R.id.audioSeekbar);
        // resetPlayer touches the seek bar and both time views, so it can only run after all three
        // have been looked up.
        resetPlayer();
        seekBar.setOnSeekBarChangeListener(this);
        
        seekIntent = new Intent(WDTAlertPlaybackService.SEND_SEEKBAR_ACTION);
        WDTAlertPlaybackService.launch();
        
        // May be null when no speech is cached yet; isCurrentAudio then returns false, because a
        // non-null source never equals null.
        audioUrl = ForecastManager.getInstance().getSpeechText(location, false);
        playButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
        playButton.setOnPlayClickListener(new ForecastPlayClickListener(this));
        
        if(isCurrentAudio()) {
        	durationMs = WDTAlertPlaybackService.getMediaDuration();
        	seekBar.setMax(durationMs);
        	showProgress(WDTAlertPlaybackService.getSeekPosition());
        	
        	// A remaining time of "0:00" means the position has reached the duration, for example
        	// 30000 of 30000 ms, or that the duration is 0, so the controls go back to their reset
        	// state.
        	if(remainingTimeView.getText().equals("0:00"))
        	    resetPlayer();
        	else {
        		seekBar.setProgress(WDTAlertPlaybackService.getSeekPosition());
        		// If the service is neither playing nor preparing, the position is shown but the
        		// seek bar stays disabled from resetPlayer.
        		if(WDTAlertPlaybackService.isPlaying()) {
        			seekBar.setEnabled(true);
        	        playButton.showPlaying();
        		} else if (WDTAlertPlaybackService.isPreparing()) {
        			seekBar.setEnabled(false);
        			playButton.startProcessing();
        		}

        	}
        }
        
        mapView = (MapView) findViewById(R.id.mapView);
        WDTWeatherRadioApp.getApp().configureMapView(mapView);
        
        @SuppressWarnings("unchecked")
		List<Overlay> mapOverlays = mapView.getOverlays();
        radarOverlay = new RadarOverlay(this, mapView, null);
        // Alpha 0x80 is 128 of 255, so the radar is drawn about half transparent over the map.
        radarOverlay.setAlpha(0x80);
        radarOverlay.hideLabel();
        mapOverlays.add(radarOverlay);
        
        // Add a marker to the map
        Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin_no_shadow);
        MarkerOverlay mapMarkerOverlay = new MarkerOverlay(drawable);
        OverlayItem overlayItem = new OverlayItem(location.toGeoPoint(), "", "");
        mapMarkerOverlay.addItem(overlayItem);
        mapOverlays.add(mapMarkerOverlay);
        

    }
	
	@Override
    protected void onPause() {
        // Stops the overlay's loading before the activity pauses; centerMap sets its source again
        // on the next onStart.
        radarOverlay.stopLoading();
        super.onPause();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		lifecycleRegistrar.register(this);
		
        if(!isProgressReceiverRegistered) {
		    // This receiver passes the seek progress intents to handleProgressUpdate.
		    LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION));
	        isProgressReceiverRegistered = true;
        }
        
        if(!isBufferingReceiverRegistered) {
	        LocalBroadcastManager.getInstance(this).registerReceiver(bufferingReceiver, new IntentFilter(WDTAlertPlaybackService.BUFFER_ACTION));
	        isBufferingReceiverRegistered = true;
        }
        
		// Runs on every start, so returning to the screen picks up any forecast text cached in the
		// meantime.
		centerMap();
		updateAlertText();
	}
	
	/**
	 * Centers the map on the location and loads the radar layer.
	 */
	final void centerMap() {
		GeoPoint point = location.toGeoPoint();
		MapController mapController = mapView.getController();
        mapController.setCenter(point);
        mapController.setZoom(9);
        
        radarOverlay.setSource("lowaltradarcontours", null, null);
	}
	
	/**
	 * Updates the location title and the forecast title and body text.
	 */
	final void updateAlertText() {
		((TextView)findViewById(R.id.sidebarContentTitle)).setText(location.getLocationName());
		
		if(audioUrl == null)
			audioUrl = "null";
		
		
		
		String bodyText = ForecastManager.getInstance().getForecastText(location);
		// The placeholder is shown until the forecast manager has text for this location; the body
		// is uppercased with Locale.US so the result does not depend on the device locale.
		if(bodyText == null)
			bodyText = "Loading...";
		
		TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
		TextView alertBody = (TextView) findViewById(R.id.alertBody);
		
		alertTitle.setText(ResourceUtils.getStringByName("forecast"));
		alertBody.setText(bodyText.toUpperCase(Locale.US));
	}
	
	/**
	 * Once the forecast has loaded, a play button still waiting for audio asks for the speech.
	 */
	final void updatePlayButton() {
		// Acts only while the button shows PROCESSING, the state onPlayButtonClicked sets before
		// it asks for speech or requests a forecast; a null URL leaves the button processing.
		if (playButton.getPlayState() == PlayState.PROCESSING) {
			String speechUrl = ForecastManager.getInstance().getSpeechText(location, true);
			if (speechUrl != null) {
				audioUrl = speechUrl;
				WDTAlertPlaybackService.loadSource(speechUrl);
			}
		}
	}
	
	private void showProgress(int millisProgress) {
		playedTimeView.setText(formatTime(millisProgress));
		// For example, a duration of 90000 ms at 30000 ms gives "0:30" played and "1:00"
		// remaining.
		remainingTimeView.setText(formatTime(durationMs-millisProgress));
	}
	
	final void stopPlayback() {
		playButton.showPaused();
		resetPlayer();
	}
	
	/**
	 * Applies a buffering state broadcast by the playback service.
	 */
	static void handleBufferingUpdate(WDTForecastDetailActivity activity, Intent intent) {
		// A null intent or a missing "data" extra is treated as state 1, which matches no case and
		// changes nothing.
		switch (intent != null ? intent.getIntExtra("data", 1) : 1) {
			// State 0 shows the button as playing and lets the user seek; states 2 and 3 both
			// reset the controls through stopPlayback.
			case 0:
				activity.playButton.showPlaying();
				activity.seekBar.setEnabled(true);
				break;
			case 2:
				activity.stopPlayback();
				break;
			case 3:
				activity.stopPlayback();
				break;
			default:
				break;
		}
	}
	
	static void onPlayButtonClicked(WDTForecastDetailActivity activity, WDTAudioDetailsPlayButton target) {
		// Without voice audio enabled, the button is unchecked again and the store opens instead
		// of playing.
		if(StoreManager.getInstance().isVoiceAudioEnabled()) {
	        if(NetworkErrors.isNetworkAvailable(activity)) {
		        if(target.isChecked()) {
		        	// The service already holds this speech, so playback resumes without loading
		        	// the source again.
		        	if(activity.isCurrentAudio()) {
		        	    activity.seekBar.setEnabled(true);
			        	WDTAlertPlaybackService.play();
		        	} else {
		        		activity.playButton.startProcessing();
		        		String speechUrl = null;
		        		ForecastManager forecastCache = ForecastManager.getInstance();
		        		// With an up-to-date forecast, the speech URL is asked for at once;
		        		// otherwise a forecast request is made, the service is paused and
		        		// speechUrl stays null, so the button keeps showing PROCESSING.
		        		if(!forecastCache.isUpdateNeeded(activity.location)) {
		        			speechUrl = forecastCache.getSpeechText(activity.location, true);
		        			if(speechUrl != null)
		        				activity.audioUrl = speechUrl;
		        		} else {
		        			forecastCache.requestForecast(activity.location);
		        			WDTAlertPlaybackService.pause();
		        		}
		        		// A null or empty URL loads nothing.
		        		if(speechUrl != null && !speechUrl.equals(""))
		        			WDTAlertPlaybackService.loadSource(speechUrl);
		        	}
		        } else {
		        	activity.seekBar.setEnabled(false);
		    		target.showPaused();
		    		WDTAlertPlaybackService.pause();
		        }
	        } else {
	        	AlertDialog errorDialog = new AlertDialog.Builder(activity).create();
	            errorDialog.setTitle("Network Not Connected...");
	            errorDialog.setMessage("Please connect to a network and try again");
	            errorDialog.setButton("OK", new NoOpDialogClickListener(activity));
	            errorDialog.show();
	        }
		} else {
			activity.playButton.setChecked(false);
			StoreManager.openStore(activity, ".prod.voiceaudio");
		}
	}
	
	/**
	 * Applies a playback position broadcast by the playback service.
	 */
	static void handleProgressUpdate(WDTForecastDetailActivity activity, Intent intent) {
		if(activity.isCurrentAudio()) {
			// The broadcast carries a bundle under "data" whose "counter" is the position and
			// "mediamax" the duration, both in milliseconds.
			Bundle data = intent.getBundleExtra("data");
			int position = data.getInt("counter");
			activity.durationMs = data.getInt("mediamax");
			activity.seekBar.setMax(activity.durationMs);
			activity.seekBar.setProgress(position);
			activity.playedTimeView.setText(formatTime(position));
			activity.remainingTimeView.setText(formatTime(activity.durationMs - position));
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// setProgress calls from progress broadcasts also reach this method, with fromUser false,
		// so only user drags are sent to the service as seeks.
		if(fromUser) {
			int newProgress = seekBar.getProgress();
			seekIntent.putExtra("seekpos", newProgress);
			// Sent with the context's sendBroadcast, not through LocalBroadcastManager.
			sendBroadcast(seekIntent);
			showProgress(newProgress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	private void resetPlayer() {
		seekBar.setProgress(0);
        playedTimeView.setText("0:00");
        remainingTimeView.setText("0:00");
    	seekBar.setEnabled(false);
	}
	
	final boolean isCurrentAudio() {
		String currentAudio = WDTAlertPlaybackService.getSource();
		// A null source never matches.
		return currentAudio != null && currentAudio.equals(audioUrl);
	}
	
	static String formatTime(int millis) {
		// Integer division drops the milliseconds and minutes are not wrapped into hours: 125400
		// gives "2:05" and 3723000 gives "62:03".
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
    	String displayTime = "" + minutes + ":";
    	if(seconds<10){
    		displayTime=displayTime+"0"+seconds;
    	}else
    		displayTime=displayTime+seconds;
    	
    	return displayTime;
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Unregisters the lifecycle receiver before the two local ones; any exception while
    	// unregistering is printed and shown as a long toast.
    	lifecycleRegistrar.unregister(this);
    	
    	try {
    		if(isProgressReceiverRegistered) {
    	        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    	        isProgressReceiverRegistered = false;
    		}
    		if(isBufferingReceiverRegistered) {
    	        LocalBroadcastManager.getInstance(this).unregisterReceiver(bufferingReceiver);
    	        isBufferingReceiverRegistered = false;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(this.getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }



}
