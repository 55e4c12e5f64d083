/*
 * Shows one weather alert for a location on a map that carries a radar overlay and a marker,
 * fetches the alert's text from a web service and plays its audio through the shared playback
 * service. The alert arrives either as an info map in the intent extras or as a bare alert id.
 * onStart requests the alert text each time it runs. onResponseReceived merges the reply into a
 * copy of alertInfo, refreshes the text, picks the radar layer from the alert type and may start
 * playback if the intent asked for it. togglePlayback handles the store check, the network check
 * and play or pause, and animateControllerPanel slides the audio panel in or out to match the
 * button.
 */
package com.valteno.android.weatherradio.alerts;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsManager;
import unnamed.AppConfig;
import unnamed.MarkerOverlay;
import unnamed.RadarOverlay;
import unnamed.AssetLoader;
import unnamed.NetworkErrors;
import unnamed.ResourceUtils;
import unnamed.Strings;
import unnamed.ForecastParser;
import unnamed.TilePrefetcher;

public class WDTLocationAlertDetailActivity extends WDTBaseMapActivity implements SeekBar.OnSeekBarChangeListener, ResponseListener {

	private WDTLocation location;
	private String alertId;
	private MapView mapView;
	private RadarOverlay radarOverlay;
	private String audioUrl;
	private TextView playedTimeView;
	private TextView remainingTimeView;
	Intent seekIntent;
	WDTAudioDetailsPlayButton playButton;
	SeekBar seekBar;
	int durationMs;
	/**
	 * Set once togglePlayback finds voice audio not enabled, so later responses do not auto-play
	 * and open the store again.
	 */
	private boolean autoPlayBlocked = false;

	LocationAlertReceiver lifecycleRegistrar;
	/**
	 * Raw map keyed by strings such as "alert_id", "body_audio_link", "alert_text", "alert_type"
	 * and "title"; each response replaces it with a merged copy.
	 */
	private HashMap alertInfo;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Setup content
        setContentView(R.layout.activity_locationalert_detail);
        lifecycleRegistrar = new LocationAlertReceiver(this);
        
        String appPrefix = WDTBaseApplication.getInstance().getPackageName();
        alertInfo = (HashMap) this.getIntent().getSerializableExtra(appPrefix+".alertInfo");
        location = this.getIntent().getParcelableExtra(appPrefix+".location");

		// With an info map, the id and audio link come from it; with only an id, the audio link
		// stays null until a response supplies one, and the tile prefetcher is switched off until
		// onPause switches it on again.
		if(alertInfo != null) {
	        alertId = (String) alertInfo.get("alert_id");
	        audioUrl = (String) alertInfo.get("body_audio_link");
		} else {
			alertId = this.getIntent().getStringExtra(appPrefix+".alertId");
			TilePrefetcher.getInstance().setEnabled(false);
		} 
		
        playedTimeView = (TextView) findViewById(R.id.audioTimePlayed);
        playedTimeView.setGravity(Gravity.LEFT);
        
        remainingTimeView = (TextView) findViewById(R.id.audioTimeRemaining);
        remainingTimeView.setGravity(Gravity.LEFT);
        
        // Setup SeekBar
        seekBar = (SeekBar) findViewById(R.id.audioSeekbar);
        resetPlayer();
        seekBar.setOnSeekBarChangeListener(this);
        
        seekIntent = new Intent(WDTAlertPlaybackService.SEND_SEEKBAR_ACTION);
        WDTAlertPlaybackService.launch();

        
        playButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
        
    	// When paid features are blocked, the button is hidden and gets no click listener, so
    	// playback can only start through the playAudio extra path.
    	if (AppConfig.getBoolean("blockPaidFeatures")) {
    		playButton.setVisibility(View.GONE);
    	} else {
        	playButton.setOnPlayClickListener(new LocationAlertPlayClickListener(this));
    	}
        
		// Sets up the title on the detail view
		((TextView)findViewById(R.id.sidebarContentTitle)).setText(location.getLocationName());
		
        mapView = (MapView) findViewById(R.id.mapView);
        WDTBaseApplication.getInstance().configureMapView(mapView);
        
        @SuppressWarnings("unchecked")
		List<Overlay> mapOverlays = mapView.getOverlays();
        radarOverlay = new RadarOverlay(this, mapView, null);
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
	protected void onStart() {
		super.onStart();
		lifecycleRegistrar.register(this);
		
		// A fresh request is made on every start; onWebRequestStarted here is matched by
		// onWebRequestHandled in onResponseReceived.
		String url = String.format(ServiceUrls.alertTextUrl, alertId);
		
		WebRequest requester = new WebRequest(url);
		requester.execute(this);
		
		WDTBaseApplication.onWebRequestStarted();
		
		// Shows whatever alertInfo already holds while the request is in flight; with no info map
		// nothing but the location title changes.
		updateAlertText();
		
		GeoPoint point = location.toGeoPoint();
		MapController mapController = mapView.getController();
        mapController.setCenter(point);
        mapController.setZoom(9);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the controls when the service already holds this alert's audio, and also slides
		// the panel in if it is playing.
		if(isCurrentAudio()) {
        	durationMs = WDTAlertPlaybackService.getMediaDuration();
        	seekBar.setMax(durationMs);
        	showProgress(WDTAlertPlaybackService.getSeekPosition());
        	   	
        	if(remainingTimeView.getText().equals("0:00"))
        	    resetPlayer();
        	else {
        		seekBar.setProgress(WDTAlertPlaybackService.getSeekPosition());
        		if(WDTAlertPlaybackService.isPlaying()) {
        			seekBar.setEnabled(true);
        	        playButton.showPlaying();
        	        animateControllerPanel();
        		} else if (WDTAlertPlaybackService.isPreparing()) {
        			seekBar.setEnabled(false);
        			playButton.startProcessing();
        		}
        	}
        }
	}

	@Override
	public final void onRequestComplete(WebRequest request) {
		// Puts the fixed failure string in the title and the request's response message in the
		// body.
		String errorText = ResourceUtils.getString2(R.string.getAlertDetailTextFailed);
		
		TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
		TextView alertBody = (TextView) findViewById(R.id.alertBody);
		alertTitle.setText(errorText);
		alertBody.setText(request.getResponseMessage());		
	}
	

	@Override
	public final void onResponseReceived(WebRequest request, byte[] responseData) {
		
		WDTBaseApplication.onWebRequestHandled();
		
		// Copy over the old alertInfo
		HashMap map;
		// The merge works on a copy, and alertInfo is only replaced once every key has been
		// written.
		if(alertInfo != null)
			map = new HashMap(alertInfo);
		else
			map = new HashMap();
		
		// Success needs HTTP 200 and a body; anything else puts the network error text in the map.
		boolean didSucceed = (request.getResponseCode() == HttpURLConnection.HTTP_OK && responseData != null);
		if(didSucceed) {
			try {
				JSONObject result = new JSONObject(new String(responseData));
				
				// The reply may wrap the alert object in an "OUTPUT" array, whose first element is
				// used; an empty array makes get(0) throw JSONException, which leads to the
				// parsing error text.
				JSONArray output = result.optJSONArray("OUTPUT");
				JSONObject json;
				if(output != null)
					json = (JSONObject) output.get(0);
				else
					json = result;
				
				// optString returns an empty string for missing keys, so an empty BODY falls back
				// to HEADER.
				String text = json.optString("BODY");
				String header = json.optString("HEADER");
				
				if(Strings.isEmpty(text))
					text = header;
				
				// Tidy up the spacing of the alert text
				if(Strings.isValid(text)) {
					// Each comma gets a space after it and runs of four, three and two spaces
					// shrink in that order; "A, B" first becomes "A,  B" and then "A, B" again.
					text = text.replace(",", ", ");
					text = text.replace("    ", " ");
					text = text.replace("   ", " ");
					text = text.replace("  ", " ");
					// Each tab-newline-return sequence repeated twice collapses to one newline.
					text = text.replace("\t\n\r\t\n\r", "\n");
				}
				
				String audioUrl = json.optString("AUDIO");
				
				if(Strings.isValid(text))
				    map.put("alert_text", text);
				
				if(Strings.isValid(header))
					map.put("alert_header", header);
				
				String alertType = json.optString("TYPE");
				if(Strings.isValid(alertType)) {
					// Stored lowercase; it selects the radar overlay source later on
					alertType = alertType.toLowerCase(Locale.US);
					map.put("alert_type", alertType);
					map.put("title", ResourceUtils.getStringByName(alertType));
				}

				if(Strings.isValid(audioUrl)) {
					map.put("body_audio_link", audioUrl);
				}
				
				String alertBounds = json.optString("BOUNDS");
				if(Strings.isValid(alertBounds)) {
					String[] boundsParts = alertBounds.split(",");
					// BOUNDS is split on commas and the parts are handed to Strings.parseRect.
					map.put("alert_bounds", Strings.parseRect(boundsParts));
				}
				
				// Taken from the merged info, so a response without audio keeps the extras' link.
				this.audioUrl = (String) map.get("body_audio_link");
				
			    final String appPrefix = WDTBaseApplication.getInstance().getPackageName();
		        boolean playImmediately = getIntent().getBooleanExtra(appPrefix+".playAudio", false);
				// Runs on every successful response, including those from later onStart calls,
				// unless togglePlayback has already blocked auto-play.
				if(playImmediately && !autoPlayBlocked) {
				    playButton.setChecked(playImmediately);
				    togglePlayback(playButton);
				}
			} catch (JSONException jex) {
				String jsonError = ResourceUtils.getString2(R.string.alertDetailParsingErr);
				map.put("title", "Error");
				map.put("alert_text", jsonError);
			}
	       
		} else {
			String networkError = ResourceUtils.getString2(R.string.alertDetailNetworkErr);
			map.put("title", "Error");
			map.put("alert_text", networkError);
		}
		
		// Keep the merged alert info
		alertInfo = map;
		updateAlertText();
		
		// Radar Overlay
		final String tag = "WDTPushAlertDebug";
        // Determine the layer zero source type from the provided alert type.
        // Fall back on 'lowaltradarcontours' as default if type is unknown.
        if(alertInfo == null) {
            Log.d(tag, "Unable to refresh map: mAlertInfo is null.");
        } else if(alertInfo.get("alert_type") == null) {
            Log.d(tag, "Unable to refresh map: mAlertInfo.get('alert_type') == null");
        } else {
            // Lowercased again because "alert_type" may come straight from the intent extras
            // rather than from a parsed response.
            final String alertType = ((String) alertInfo.get("alert_type")).toLowerCase(Locale.US);
            
            String layerZeroSource = "lowaltradarcontours";
            String definitionUrl = null;
    		
    		// The asset is opened and parsed on every response to get the "mapAlerts" list of
    		// alert types.
    		final InputStream file = AssetLoader.openCommonPlist("WDTAlertTypes.mp3");
    		
    		ArrayList foundMapAlertKeys = (ArrayList) new ForecastParser(file).parse().get("mapAlerts");
            
            // For a listed type t, layer zero becomes "t,lowaltradarcontours,t" with definition
            // "default,default,wapo"; an unlisted type keeps the default source and a null
            // definition.
            if(foundMapAlertKeys.contains(alertType)) {
                // Source type known. Configure layer zero source of known type arguments.
                layerZeroSource = String.format("%s,%s,%s", alertType, "lowaltradarcontours", alertType);
                definitionUrl = "default,default,wapo";
            }
            
            // Make request to replace layer zero content with given source type.
            radarOverlay.setSource("lowaltradarcontours", layerZeroSource, definitionUrl);
        }
	}
	
	
	/**
	 * Updates the location title and the alert title and body text.
	 */
	private void updateAlertText() {
		((TextView)findViewById(R.id.sidebarContentTitle)).setText(location.getLocationName());
		
		// Nothing is shown when alertInfo is null; a missing "alert_text" falls back to the
		// loading string and a missing "title" to an empty title.
		if (alertInfo != null) {
			String bodyText = (String) alertInfo.get("alert_text");
			if(bodyText == null) {
				bodyText = ResourceUtils.getString2(R.string.getAlertDetailText);
			}
			
			TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
			TextView alertBody = (TextView) findViewById(R.id.alertBody);
			bodyText = bodyText.replace("\n", "\n\n"); // Double every line break
			String alertType = (String) alertInfo.get("title");
			alertTitle.setText(alertType != null ? alertType : "");
			alertBody.setText(bodyText);
		}
	}
	
	private void showProgress(int millisProgress) {
		playedTimeView.setText(formatTime(millisProgress));
		remainingTimeView.setText(formatTime(durationMs-millisProgress));
	}
	
	/**
	 * Package visible because handlePlaybackStopped calls it through the activity it is given.
	 */
	final void resetPlayer() {
		seekBar.setProgress(0);
        playedTimeView.setText("0:00");
        remainingTimeView.setText("0:00");
    	seekBar.setEnabled(false);
	}
	
	/**
	 * Shows playing, allows seeking, and slides the panel in because the button is checked.
	 */
	static void handlePlaybackStarted(WDTLocationAlertDetailActivity activity) {
		activity.playButton.showPlaying();
		activity.seekBar.setEnabled(true);
		activity.animateControllerPanel();
	}
	
	static void onPlayButtonClicked(WDTLocationAlertDetailActivity activity, WDTAudioDetailsPlayButton target) {
		activity.togglePlayback(target);
	}
	
	/**
	 * After showPaused the button is presumably unchecked, so the panel animation here slides the
	 * panel out.
	 */
	static void handlePlaybackStopped(WDTLocationAlertDetailActivity activity) {
		activity.playButton.showPaused();
		activity.resetPlayer();
		activity.animateControllerPanel();
	}
	
	static void handleProgressUpdate(WDTLocationAlertDetailActivity activity, int millisProgress) {
		activity.showProgress(millisProgress);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are sent as seeks; progress set by code arrives with fromUser false.
		if(fromUser) {
			int newProgress = seekBar.getProgress();
			seekIntent.putExtra("seekpos", newProgress);
			sendBroadcast(seekIntent);
			showProgress(newProgress);
		}
	}
	
	private static String formatTime(int millis) {
		// Same conversion as in the forecast screen, for example 65000 ms gives "1:05".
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
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    	// Only the lifecycle receiver is unregistered here; the radar is stopped in onPause.
    	lifecycleRegistrar.unregister(this);
    }
    
	@Override
    protected void onPause() {
		super.onPause();
        radarOverlay.stopLoading();
        // Turned back on whether or not onCreate switched it off.
        TilePrefetcher.getInstance().setEnabled(true);
    }
	
	/**
	 * Returns true if the alert's audio is the source currently loaded in the
	 * playback service. Otherwise returns false.
	 */
	final boolean isCurrentAudio() {
		String currentAudio = WDTAlertPlaybackService.getSource();
		// A null audioUrl, which happens before any link is known, never matches.
		return currentAudio != null && audioUrl != null && currentAudio.equals(audioUrl);
	}
	
	final void animateControllerPanel() {		
        View controllerPanel = findViewById(R.id.audioControllerPanel);
        controllerPanel.setVisibility(View.VISIBLE);
        
		AnimationSet set = new AnimationSet(true);
		
		Animation animation;
		Animation fadeAnimation;
        // Unchecked slides the panel down by its own height while fading out; checked slides it up
        // from below while fading in.
        if(!playButton.isChecked()) {
            animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f
			);
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        } else {
			animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f
			);
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        }
		
		set.addAnimation(animation);
		set.addAnimation(fadeAnimation);
		
		set.setDuration(600);
		// fillAfter keeps the end pose, so a hidden panel stays VISIBLE but fully transparent and
		// moved down.
		set.setFillAfter(true);
		
		controllerPanel.startAnimation(set);
	}
	
	private void togglePlayback(WDTAudioDetailsPlayButton target) {
		// With voice audio enabled but no audio link yet, nothing happens and the button keeps
		// whatever state the click gave it.
		if(!StoreManager.getInstance().isVoiceAudioEnabled()) {
		    autoPlayBlocked = true;
			playButton.setChecked(false);
			
			StoreManager.openStore(this, ".prod.voiceaudio");
		} else if(audioUrl != null) {
	        if(NetworkErrors.isNetworkAvailable(this)) {
		        if(target.isChecked()) {
		        	// The service already holds this audio, so it resumes and the play is counted
		        	// in analytics; otherwise the source is loaded and the button shows processing
		        	// until the service reports back.
		        	if(isCurrentAudio()) {
		        	    seekBar.setEnabled(true);
			        	WDTAlertPlaybackService.play();
			        	animateControllerPanel();
			        	AnalyticsManager.getInstance().trackPage("alertAudioPlayed");
		        	} else {
		        		WDTAlertPlaybackService.loadSource(audioUrl);
		        		playButton.startProcessing();
		        	}
		        } else {
		        	seekBar.setEnabled(false);
		    		WDTAlertPlaybackService.pause();
		    		target.showPaused();
		    		animateControllerPanel();
		        }
	        } else {
	        	AlertDialog errorDialog = new AlertDialog.Builder(this).create();
	            errorDialog.setTitle("Network Not Connected...");
	            errorDialog.setMessage("Please connect to a network and try again");
	            // The dialog only offers an OK button; the play button keeps the checked state the
	            // click gave it.
	            errorDialog.setButton("OK", new LocationAlertDialogListener(this));
	            errorDialog.show();
	        }
		}
	}

}
