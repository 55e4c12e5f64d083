/*
 * Shows current conditions plus a daily and hourly forecast for one location in an expandable
 * list, optionally next to a map, with a voice-forecast player and an alert badge. onCreate picks
 * a layout from the "showMap" extra, resolves icon-style resources, wires views and listeners, and
 * reads the location and current-location flag from the intent. onResume then calls
 * refreshLocationView, which fills the title, badge, audio state, forecast and map. Forecast data
 * is copied from ForecastManager into weatherData and split by loadForecastData into dailyItems
 * and hourlyGroups. The conditions receiver is registered in onStart and unregistered in onStop,
 * and the static helpers act on an activity instance passed in by the listener classes.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.valteno.android.common.locationAndSearch.GeoNamesSearch;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.LocationSearchCallback;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import unnamed.AlertsManager;
import unnamed.AppConfig;
import unnamed.AssetLoader;
import unnamed.ForecastManager;
import unnamed.ForecastParser;
import unnamed.LatLonPoint;
import unnamed.AppPreferences;
import unnamed.ResourceUtils;
import unnamed.Strings;
import unnamed.TimeUtils;

public class WDTCurrentConditionsMapActivity extends WDTBaseMapActivity implements SeekBar.OnSeekBarChangeListener, LocationSearchCallback, TabClickListener {

	static char degreeSymbol = '°'; 

	ExpandableListView forecastList;
	ExpandableListAdapter adapter;
	/**
	 * One map per forecast day, in the order of weatherData's "daily" list, each given a
	 * "dayOfWeek" entry; cleared and rebuilt on every loadForecastData.
	 */
	ArrayList dailyItems = new ArrayList();
	/**
	 * Lists of consecutive hourly entries that share the same "day_valid" value, rebuilt together
	 * with dailyItems.
	 */
	ArrayList hourlyGroups = new ArrayList();
	WDTCurrentConditionView currentConditionView;
	WDTLocation location;
	Boolean isCurrentLocation;
	HashMap styleIcons;
	/**
	 * Shallow copy of the manager's forecast map, read through the keys "daily", "hourly" and
	 * "current".
	 */
	HashMap weatherData;
	/**
	 * Set in onCreate from the configured icon style; style 1 values and white disclosure arrows
	 * are the defaults that styles 2 and 3 override.
	 */
	int iconSetRes, hourlyIconSetRes, disclosureArrowRes, disclosureArrowDownRes, textColor;
	
	String iconStyle;
	/**
	 * Compared with the playback service's current source to tell whether this location's forecast
	 * is the one already playing.
	 */
	String speechUrl;

	private ImageButton navBarButton;
	
	WDTAudioDetailsPlayButton playButton;
	SeekBar seekBar;
	TextView timePlayedView, timeRemainingView;
	
	/**
	 * Created on the first user drag and reused afterwards, with its "seekpos" extra overwritten
	 * on each send.
	 */
	Intent seekIntent;
	
	/**
	 * Total audio length in milliseconds; showPlaybackTime subtracts the position from it to get
	 * the remaining time.
	 */
	int durationMs;

	private CurrentConditionsReceiver conditionsReceiver;
	
	/**
	 * Taken from the "showMap" extra; chooses the layout, where the condition view goes and
	 * whether tabs and map centring are used.
	 */
	boolean showMap=false;

	/**
	 * Called from onResume only when a location is set, in this order: alert badge, title, audio
	 * state, forecast lists, map. For the current location the title is resolved asynchronously,
	 * because the activity is passed as the search callback whose onResults or onError then sets
	 * it.
	 */
	final void refreshLocationView(){
		
		updateAlertBadge();
		
		String currentLocationGeoName = AppPreferences.getStringPref("currentLocationGeoName");
		
		TextView sidebarContentTitle = (TextView) findViewById(R.id.sidebarContentTitle);
		// isCurrentLocation is a Boolean, so this unboxing throws if the intent path ever leaves
		// it null.
		if (isCurrentLocation){
			// With no fix yet there is nothing to search, so a fixed placeholder title is shown.
			Location location = LocationTracker.getInstance().getLastLocation();
			if (location != null){
				LatLonPoint locationGP =  new LatLonPoint( location.getLatitude(), location.getLongitude() );
				//we need to initiate search if its the current location
				GeoNamesSearch search = new GeoNamesSearch( this );
				search.displayResults(locationGP);
			}else{
				sidebarContentTitle.setText( "Current Location" );
			}
		}else{
			sidebarContentTitle.setText( location.getLocationName() );
		}		
		
		// When the playback service is already playing this same source (compared
		// case-insensitively), the player UI is put back into its playing state; otherwise it is
		// left as it is.
		speechUrl = ForecastManager.getInstance().getSpeechText(location, false);
		if (speechUrl != null) {
			String currentlyPlayingKey = WDTAlertPlaybackService.getSource();
			if (currentlyPlayingKey != null && currentlyPlayingKey.equalsIgnoreCase(speechUrl) && WDTAlertPlaybackService.isPlaying()) {
				startAudio();
			}
		}
		HashMap data = ForecastManager.getInstance().getForecast(location);
		if (data != null) {
			// The copy is shallow, so the day maps inside still belong to the manager's data and
			// the "dayOfWeek" entries added by loadForecastData land in them too.
			weatherData = (HashMap) data.clone();
			loadForecastData();
		}
		
		// Only the map layout is centred, at zoom level 12 on the location, and gets a touch
		// listener bound to this activity.
		if(showMap)
		{
			MapView mapView = (MapView) findViewById(R.id.mapView);
			MapController mapController;
			mapController = mapView.getController();
			mapController.setCenter(location.toGeoPoint());
			mapController.setZoom(12);
			mapView.setOnTouchListener(new MapTouchListener(this));
		}
	
	}
	
	/**
	 * Example: with durationMs 95000 and position 30000 the labels read "0:30" played and "1:05"
	 * remaining.
	 */
	void showPlaybackTime(int playbackPosition) {
		
		String displayPlaybackPosition = "", displayTimeRemaining = "";
		
		displayPlaybackPosition = formatTime(playbackPosition);
		displayTimeRemaining = formatTime(durationMs - playbackPosition);
		
		this.timePlayedView.setText(displayPlaybackPosition);
		this.timeRemainingView.setText(displayTimeRemaining);
		
	}

	/**
	 * Milliseconds are truncated to whole seconds; minutes are not capped at 59 and seconds are
	 * padded to two digits, so 65432 ms gives 65 s and "1:05".
	 */
	private static String formatTime(int durationMs) {
		String displayTimeRemaining;
		int minutes, seconds;
		
		minutes = (durationMs / 1000) / 60;
		seconds = (durationMs / 1000) % 60;
		
		displayTimeRemaining = "";
		
		displayTimeRemaining += minutes + ":" +
				(seconds < 10 ? "0" : "") +
				seconds;
		return displayTimeRemaining;
	}
	
	/**
	 * The alert list is keyed by the encoded coordinates, or by the fixed key
	 * "currentLocationTile" when this view shows the current location.
	 */
	final void updateAlertBadge() {
		String key = LlgCoordinates.encodeLocation(location);
		if (isCurrentLocation) {
			key = "currentLocationTile";
		}
		ArrayList alerts = AlertsManager.getInstance().getAlertList(key);
		FrameLayout navBarFrame = (FrameLayout) findViewById(R.id.navBarFrame);
		// The count label of the last refresh goes first, so labels never stack or outlive the alerts.
		navBarFrame.removeView(navBarFrame.findViewWithTag("alertCount"));
		// Grey badge with no count when push is disabled, the list is missing, or it is empty.
		if (!StoreManager.getInstance().isPushEnabled() || alerts == null || alerts.size() == 0) {
			navBarButton.setImageResource(R.drawable.alert_badge_grey);
		} else {
			int alertLevel = AlertsManager.getInstance().getAlertLevel(key);
			// Levels 1 to 3 map to yellow, orange and red; any other level keeps whatever image
			// the button already shows, while the count is still added below.
			switch (alertLevel) {
			case 1:
				navBarButton.setImageResource(R.drawable.alert_badge_yellow);
				break;
			case 2:
				navBarButton.setImageResource(R.drawable.alert_badge_orange);
				break;
			case 3:
				navBarButton.setImageResource(R.drawable.alert_badge_red);
				break;
			}
			// The count is overlaid on the nav bar frame and tagged so the next refresh can find
			// and remove it.
			TextView textView = new TextView(this);
			textView.setText(alerts.size() + "");
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(14);
			textView.setPadding(0, 10, 10, 0);
			textView.setGravity(Gravity.RIGHT);
			textView.setTag("alertCount");
			navBarFrame.addView(textView);
		}
	}

	/**
	 * Puts the button into its processing state; togglePlayback uses this when no speech source is
	 * available.
	 */
	final void pauseAudio() {
		if (playButton != null) {
			playButton.startProcessing();
		}
	}

	/**
	 * Button state is set first because showAudioPanel reads playButton.isChecked() to pick the
	 * slide direction.
	 */
	final void startAudio() {
		if (playButton != null) {
			playButton.showPlaying();
		}
		// Show audio panel animation
		if (StoreManager.getInstance().isVoiceAudioEnabled()) {
			showAudioPanel();
		}

	}

	final void stopAudio() {
		if (playButton != null) {
			playButton.showPaused();
		}
		// Show audio panel animation
		if (StoreManager.getInstance().isVoiceAudioEnabled()) {
			showAudioPanel();
		}

	}

	/**
	 * Checked button: the panel slides up from one panel-height below and fades in; unchecked: it
	 * slides down by its own height and fades out, over 600 ms. fillAfter keeps the end state, so
	 * a hidden panel stays VISIBLE but fully transparent and offset.
	 */
	private void showAudioPanel() {

		AlphaAnimation fadeAnim;
		
		View audioControllerPanel = findViewById(R.id.audioControllerPanel);
		audioControllerPanel.setVisibility(View.VISIBLE);
		TranslateAnimation slideAnim = null;
		fadeAnim = null;
		
		AnimationSet set = new AnimationSet(true);
		
		if (!playButton.isChecked()) {
			slideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			fadeAnim = new AlphaAnimation(1f, 0f);

		} else {
			slideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			fadeAnim = new AlphaAnimation(0f, 1f);
		}

		set.addAnimation(slideAnim);
		set.addAnimation(fadeAnim);
		set.setDuration(600);
		set.setFillAfter(true);
		audioControllerPanel.startAnimation(set);
	}

	/**
	 * Requires weatherData to hold "daily" and "hourly" lists and a "current" map; a missing list
	 * throws when its size is read.
	 */
	final void loadForecastData() {
		dailyItems.clear();
		hourlyGroups.clear();
		ArrayList daily = (ArrayList) weatherData.get("daily");
		for (int i = 0; i < daily.size(); i++) {
			HashMap day = (HashMap) daily.get(i);
			String dayOfWeek;
			// The first entry is labelled "Today" whatever its date; the rest parse "summary_date"
			// as MM/dd/yyyy and take the short weekday name.
			if (i == 0) {
				dayOfWeek = "Today";
			} else {
				Calendar cal = Calendar.getInstance();
				Date date = TimeUtils.parseDate(day.get("summary_date").toString(), "MM/dd/yyyy");
				cal.setTime(date);
				dayOfWeek = TimeUtils.dayName(cal.get(Calendar.DAY_OF_WEEK), true);
			}
			day.put("dayOfWeek", dayOfWeek);
			dailyItems.add(day);
		}
		ArrayList hourly = (ArrayList) weatherData.get("hourly");
		String date = "";
		ArrayList group = null;
		for (int i = 0; i < hourly.size(); i++) {
			HashMap hour = (HashMap) hourly.get(i);
			// Only neighbouring entries merge: day_valid values A, A, B, A give the groups [A, A],
			// [B], [A]; comparison ignores case.
			if (!date.equalsIgnoreCase(hour.get("day_valid").toString())) {
				date = hour.get("day_valid").toString();
				if (group != null) {
					hourlyGroups.add(group);
				}
				group = new ArrayList();
			}
			group.add(hour);
		}
		// Flushes the last open group; an empty hourly list adds no groups.
		if (group != null) {
			hourlyGroups.add(group);
		}
		((BaseExpandableListAdapter) adapter).notifyDataSetChanged();

		// Current conditions are drawn with the icon table parsed in onCreate.
		HashMap current = (HashMap) weatherData.get("current");
		currentConditionView.setConditions(current, styleIcons);
	}

	/**
	 * Group count comes from the adapter, so it reflects hourlyGroups and dailyItems only after
	 * notifyDataSetChanged.
	 */
	final void expandAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			forecastList.expandGroup(i);
		}
	}

	final void collapseAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			forecastList.collapseGroup(i);
		}
	}

	/**
	 * Zeroes the seek bar and both time labels; takes the activity explicitly because it is
	 * static.
	 */
	static void resetPlaybackProgress(WDTCurrentConditionsMapActivity activity) {
		activity.seekBar.setProgress(0);
		activity.timePlayedView.setText("0:00");
		activity.timeRemainingView.setText("0:00");
	}

	/**
	 * Without voice audio the button is unchecked again and the store opened. With it, an
	 * unchecked button pauses the service; a checked one fetches the speech source and either
	 * shows processing when there is none or starts the UI and loads that source into the service.
	 */
	static void togglePlayback(WDTCurrentConditionsMapActivity activity) {
		if (StoreManager.getInstance().isVoiceAudioEnabled()) {
			if (!activity.playButton.isChecked()) {
				activity.stopAudio();
				WDTAlertPlaybackService.pause();
			} else {
				activity.speechUrl = ForecastManager.getInstance().getSpeechText(activity.location, true);
				if (activity.speechUrl == null) {
					activity.pauseAudio();
				} else {
					activity.startAudio();
					WDTAlertPlaybackService.loadSource(activity.speechUrl);
				}
			}
		} else {
			// Voice audio not purchased yet: reset the button and offer the purchase
			activity.playButton.setChecked(false);
			StoreManager.openStore(activity, ".prod.voiceaudio");
		}
	}

	/**
	 * The condition view's transition is toggled first; only groups 0 and 1 are checked, so when
	 * both are collapsed everything expands and the label turns white, otherwise everything
	 * collapses and it turns grey.
	 */
	static void toggleForecastDetails(WDTCurrentConditionsMapActivity activity) {
		TextView detailLabel = (TextView) activity.findViewById(R.id.detailSimpleViewIdentifier);
		activity.currentConditionView.toggleTransition();
		if (!activity.forecastList.isGroupExpanded(0) && !activity.forecastList.isGroupExpanded(1)) {
			if (detailLabel != null) {
				detailLabel.setTextColor(Color.WHITE);
			}
			activity.expandAll();
		} else {
			if (detailLabel != null) {
				detailLabel.setTextColor(Color.GRAY);
			}
			activity.collapseAll();
		}
	}

	/**
	 * Three tabs: the chosen one gets white text and a translucent highlight, the others grey text
	 * on a transparent background. Tab 1 shows the map, tab 2 the list collapsed, tab 3 the list
	 * fully expanded; any other id changes nothing.
	 */
	@Override
	public void OnTabClick(View view) {
		switch (view.getId()) {
		case R.id.button1:
			((Button) findViewById(R.id.button1)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.button2)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.button3)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.button1)).setBackgroundColor(Color
					.parseColor("#335555ff"));
			((Button) findViewById(R.id.button2))
					.setBackgroundColor(Color.TRANSPARENT);
			((Button) findViewById(R.id.button3))
					.setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.mapView).setVisibility(View.VISIBLE);
			findViewById(R.id.listView).setVisibility(View.GONE);
			break;
		case R.id.button2:
			((Button) findViewById(R.id.button1)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.button2)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.button3)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.button1))
					.setBackgroundColor(Color.TRANSPARENT);
			((Button) findViewById(R.id.button2)).setBackgroundColor(Color
					.parseColor("#335555ff"));
			((Button) findViewById(R.id.button3))
					.setBackgroundColor(Color.TRANSPARENT);
			collapseAll();
			findViewById(R.id.listView).setVisibility(View.VISIBLE);
			findViewById(R.id.mapView).setVisibility(View.GONE);
			break;
		case R.id.button3:
			((Button) findViewById(R.id.button1)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.button2)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.button3)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.button1))
					.setBackgroundColor(Color.TRANSPARENT);
			((Button) findViewById(R.id.button2))
					.setBackgroundColor(Color.TRANSPARENT);
			((Button) findViewById(R.id.button3)).setBackgroundColor(Color
					.parseColor("#335555ff"));
			expandAll();
			findViewById(R.id.listView).setVisibility(View.VISIBLE);
			findViewById(R.id.mapView).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * A failed name lookup falls back to the same placeholder title used when there is no fix.
	 */
	@Override
	public final void onError(String e) {
		TextView sidebarContentTitle = (TextView) findViewById(R.id.sidebarContentTitle);
		if (sidebarContentTitle != null) {
			sidebarContentTitle.setText("Current Location");
		}
	}

	/**
	 * Ignored while no location is set; with no results the title stays as it was.
	 */
	@Override
	public final void onResults(ArrayList resultsArray) {
		if (location == null) {
			return;
		}
		if (resultsArray != null && resultsArray.size() > 0) {

			// Only the first result is used; its name is written into the shared location object
			// even if it is not persisted below.
			WDTLocation wdtLocation = (WDTLocation) resultsArray.get(0);

			if (wdtLocation != null) {

				String geoName = wdtLocation.getLocationName();

				location.setLocationName(geoName);

				String coords = LlgCoordinates.encodeLocation(location);

				// Title and preferences change only when both the encoded coordinates and the name
				// are valid, and the two values are committed together.
				if (Strings.isValid(coords) && Strings.isValid(geoName)) {
					TextView sidebarContentTitle = (TextView) findViewById(R.id.sidebarContentTitle);
					if (sidebarContentTitle != null) {
						sidebarContentTitle.setText(geoName);
					}

					AppPreferences.putStringPref(coords, "currentLocationTile");
					AppPreferences.putStringPref(geoName, "currentLocationGeoName");
					AppPreferences.commitPrefs();
				}
			}
		}

	}
	
	/**
	 * Order matters: the layout must be set before any findViewById, and the location is read
	 * last, so nothing here may use it; onResume does the first refresh.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMap=getExtras().getBoolean("showMap");
		if(showMap)
		{
			setContentView(R.layout.activity_currentconditionsandforecastdetailswithmap);
		}else
		{
			setContentView(R.layout.activity_currentconditionsandforecastdetails);
		}
		
		WDTAlertPlaybackService.launch();
		// The parsed icon table is kept in styleIcons and handed to the current-condition view on
		// each forecast load.
		InputStream inputStream = AssetLoader.openCommonPlist("WeatherGraphics.mp3");
		styleIcons = new ForecastParser(inputStream).parse();
		iconStyle = AppConfig.getInt("weatherIconStyle") + "";
		iconStyle = iconStyle != null ? iconStyle : "2";

		textColor = getResources().getColor(R.color.forecast_text_color_style1);
		// These defaults stay in effect for any style other than "1", "2" or "3"; only style 3
		// switches to the non-white disclosure arrows.
		iconSetRes = hourlyIconSetRes = 1;
		disclosureArrowRes = R.drawable.disclosure_arrow_white;
		disclosureArrowDownRes = R.drawable.disclosure_arrow_white_down;
		if (iconStyle.equals("1")) {
			textColor = getResources().getColor( R.color.forecast_text_color_style1 );
			iconSetRes = getResources().getInteger(R.integer.forecast_iconset_for_style1);
			hourlyIconSetRes = getResources().getInteger( R.integer.forecast_hourly_icon_for_hourly_style1_use_iconset );
		} else if (iconStyle.equals("2")) {
			textColor = getResources().getColor( R.color.forecast_text_color_style2 );
			iconSetRes = getResources().getInteger(R.integer.forecast_iconset_for_style2);
			hourlyIconSetRes = getResources().getInteger( R.integer.forecast_hourly_icon_for_hourly_style2_use_iconset );
		} else if (iconStyle.equals("3")) {
			textColor = getResources().getColor( R.color.forecast_text_color_style3 );
			iconSetRes = getResources().getInteger(R.integer.forecast_iconset_for_style3);
			hourlyIconSetRes = getResources().getInteger( R.integer.forecast_hourly_icon_for_hourly_style3_use_iconset );
			disclosureArrowRes = R.drawable.disclosure_arrow;
			disclosureArrowDownRes = R.drawable.disclosure_arrow_down;
		}
		
		// A custom_forecast_background resource wins; otherwise the style's string must read
		// "type:name", e.g. "drawable:bg" gives type drawable and name bg, and a value with no
		// colon throws when the name part is read.
		int backgroundRes = ResourceUtils.getResourceId("custom_forecast_background", "drawable");
		if( backgroundRes == 0 ){
			//get the res name of the background from the line:
			String[] d = ResourceUtils.getStringByName( "forecast_background_for_style" + iconStyle ).split(":");
			String resName = d[1];
			String resType = d[0];
			
			//now lets get the identifier
			backgroundRes = ResourceUtils.getResourceId(resName, resType);			
		}
		findViewById(R.id.outerBaseRelativeLayout).setBackgroundResource(backgroundRes);
		
		conditionsReceiver = new CurrentConditionsReceiver(this);
		
		boolean disableAudioPlayButton = getExtras().getBoolean("hideConditionsPlayButton");		

		seekBar = (SeekBar) findViewById(R.id.audioSeekbar);
		// Seek bar, time labels and the first play listener are wired only when the layout
		// contains the seek bar.
		if(seekBar != null)
		{
			seekBar.setOnSeekBarChangeListener(this);
			
			this.timePlayedView = (TextView) findViewById(R.id.audioTimePlayed);
			this.timeRemainingView = (TextView) findViewById(R.id.audioTimeRemaining);
			
			playButton =(WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
			
			// The play button is hidden when paid features are blocked or the caller asked to hide
			// it.
			if (!AppConfig.getBoolean("blockPaidFeatures") && !disableAudioPlayButton ) {
				
				playButton.setOnPlayClickListener(new MapRefreshClickListener(this));				
				} else {
					playButton.setVisibility(View.GONE);
				}
		}
		navBarButton = (ImageButton) findViewById(R.id.sidebarContentNavBarRightImageButton);
		navBarButton.setOnClickListener(new OpenLocationAlertsClickListener(this));
		// Looked up again regardless of the seek bar, and given a MapSecondaryClickListener
		// whenever the layout has the button.
		playButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
		if(playButton != null)
		{
			playButton.setOnPlayClickListener(new MapSecondaryClickListener( this ) );
		}
		forecastList = (ExpandableListView) findViewById(R.id.listView);
		// The layout depends on showMap: in map mode the view goes into the filler layout above
		// the list; otherwise the filler is flattened to zero height and the view becomes the list
		// header.
		currentConditionView = (WDTCurrentConditionView) getLayoutInflater().inflate(WDTCurrentConditionView.getLayoutResource(showMap), null);
		if(showMap)
		{
			currentConditionView.setCallback(this);
			( (LinearLayout)( findViewById( R.id.fillerLinearLayout )) ).addView(currentConditionView);
			forecastList.setOnGroupClickListener( new GroupClickConsumer(this) );
		}
		else
		{
			//minimize the viewsize to be as invisible as possible
			( (LinearLayout)( findViewById( R.id.fillerLinearLayout )) ).getLayoutParams().height = 0;
			
			forecastList.addHeaderView(currentConditionView, null, true);
			forecastList.setOnGroupClickListener(new GroupClickListener(this) );
			forecastList.setOnChildClickListener(new ChildClickListener(this) );
			currentConditionView.setClickListener(new MapToggleClickListener(this));
		}
		forecastList.setHeaderDividersEnabled(true);
		forecastList.setGroupIndicator(null);
		forecastList.setSelector(android.R.color.transparent);
		forecastList.setScrollingCacheEnabled(true);
		forecastList.setSmoothScrollbarEnabled(true);
		// loadForecastData casts this adapter to BaseExpandableListAdapter to refresh it, so
		// ForecastListAdapter must stay a subclass of it.
		adapter = new ForecastListAdapter(this);
		forecastList.setAdapter(adapter);
		
		if(showMap)
		{
			// Map mode opens on the map tab.
			OnTabClick(findViewById(R.id.button1));
		}
		
		Intent intent = getIntent();
		// Extras are keyed with the package name as prefix; without a location the onResume
		// refresh is skipped.
		location = (WDTLocation) intent.getParcelableExtra(getPackageName() + ".location");
		isCurrentLocation = intent.getBooleanExtra(getPackageName() + ".isCurrentLocation", false);
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Only user drags are acted on, so progress set from code sends no seek; the position goes
		// out as "seekpos" on the service's seek action and the labels update at once.
		if(fromUser) {
			
			if(seekIntent == null) {
				
				seekIntent = new Intent(WDTAlertPlaybackService.SEND_SEEKBAR_ACTION);
				
			}
			
			progress = seekBar.getProgress();
			
			seekIntent.putExtra("seekpos", progress);
			
			this.sendBroadcast(seekIntent);
			
			showPlaybackTime(progress);
			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Without a location the refresh is skipped, since every step in it reads the location.
		if( this.location != null ){
			refreshLocationView();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with the unregister in onStop, so updates arrive only while the activity is
		// visible.
		conditionsReceiver.register(this);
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
		
		// Undoes the registration made in onStart.
		this.conditionsReceiver.unregister(this);
	}

}
