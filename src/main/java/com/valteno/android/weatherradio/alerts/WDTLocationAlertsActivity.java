/*
 * Screen that lists the active alerts for one location followed by a fixed forecast row, with an
 * audio panel (seek bar, time labels and two rotating spinner rings) that plays alert audio or
 * forecast speech through WDTAlertPlaybackService. onCreate reads the location from the intent,
 * builds the adapter with its click listeners, loads alerts from AlertsManager and formats them in
 * refreshList. togglePlayback, updatePlayingState and the reset and resume helpers keep
 * playingIndex, playingButton, the adapter's play state, the seek bar and the spinner in step.
 * onResume realigns them with whatever the service is already playing. Row indices match positions
 * in alerts, and the forecast row has index alerts.size().
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.gui.LocationAlertAdapter;
import com.valteno.android.weatherradio.gui.playButton.PlayState;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioListPlayButton;
import com.valteno.android.weatherradio.push.WDTGCMIntentService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AlertsManager;
import unnamed.AppConfig;
import unnamed.AppIntents;
import unnamed.AssetLoader;
import unnamed.ForecastParser;
import unnamed.NetworkErrors;
import unnamed.ResourceUtils;
import unnamed.ForecastManager;
import unnamed.TimeUtils;
import unnamed.UiUtils;

public class WDTLocationAlertsActivity extends WDTBaseListActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Set by AlertItemClickListener and set back to -1 on every resume.
	 */
	int clickedIndex = -1;
	Exception alertError;
	WDTAudioListPlayButton playingButton;
	/**
	 * -1 means no row is playing. A value equal to alerts.size() means the forecast row.
	 */
	int playingIndex = -1;
	boolean isCurrentLocation;
	/**
	 * Forecast speech source, compared with the service's current source to tell whether the
	 * forecast row is the one playing.
	 */
	String currentAudioLink;
	/**
	 * Clip length in milliseconds, used for the remaining-time label.
	 */
	int totalDuration;
	Intent playbackIntent;
	private LocationAlertsReceiver playbackConnection;

	ArrayList<HashMap<String, String>> alerts;
	ArrayList<String> listItems;
	LocationAlertAdapter alertAdapter;
	/**
	 * Either "currentLocationTile" or the encoded coordinates of the location. It keys both the
	 * alert list and the alert error.
	 */
	String alertKey;
	WDTLocation location;

	HashMap currentConditions;
	HashMap<String, String> iconNames;
	private int iconSetId;
	private ImageButton navBarButton;

	TextView mainAlertMessageView;
	private TextView mainAlertDetailView;
	private ImageView spinnerRings;
	private ImageView spinnerRingsOuter;
	SeekBar audioSeekBar;
	private TextView audioTimePlayedView;
	private TextView audioTimeRemainingView;
	RotateAnimation spinnerRotation;
	RotateAnimation spinnerOuterRotation;

	/**
	 * ListView.getChildAt counts visible children rather than adapter positions, so a scrolled
	 * list yields the visible row at that offset. The first ToggleButton's grandparent is cast to
	 * the list play button, so the row layout must nest the toggle two levels inside it. Returns
	 * null for -1 or when no such row exists.
	 */
	private WDTAudioListPlayButton getPlayButtonAt(final int target) {
		if (target != -1) {
			final ListView listview = getListView();
			final View row = listview.getChildAt(target);
			if (row != null) {
				for (View view : row.getTouchables()) {
					if (view.getClass().equals(ToggleButton.class)) {
						return (WDTAudioListPlayButton) view.getParent().getParent();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null, because loadAlerts replaces a missing list with an empty one.
	 */
	static ArrayList<HashMap<String, String>> fetchAlerts(final String locationKey) {
		return loadAlerts(locationKey);
	}

	// Starts, resumes or stops playback for the tapped list entry
	static void togglePlayback(WDTLocationAlertsActivity activity, WDTAudioListPlayButton button) {
		// The button's id is the row index, the same numbering AlertItemClickListener uses.
		final int index = button.getId();
		activity.playingButton = button;
		if (StoreManager.getInstance().isVoiceAudioEnabled()) {
			if (NetworkErrors.isNetworkAvailable(activity)) {
				// Checked means the user asked to play. Unchecked falls through to the pause
				// branch.
				if (button.isChecked()) {
					activity.alertAdapter.setSelectedPosition(index);
					activity.alertAdapter.setPlayState(PlayState.PROCESSING);
					final String clipSource = WDTAlertPlaybackService.getSource();
					// Tapping the row that is already loaded resumes the same clip instead of
					// reloading it. The forecast row is matched against currentAudioLink and alert
					// rows against their body_audio_link.
					if (index == activity.playingIndex && clipSource != null) {
						final int currentIndex = activity.playingIndex;
						final boolean sameClip;
						if (currentIndex == activity.alerts.size()) {
							sameClip = clipSource.equals(activity.currentAudioLink);
						} else {
							sameClip = clipSource.equals(activity.alerts.get(currentIndex).get("body_audio_link"));
						}
						if (sameClip) {
							WDTAlertPlaybackService.play();
							activity.resumeButton();
							return;
						}
					}
					// Any other row first tears down the previous playback: reset the seek bar,
					// stop the service and reset the old row's button. Only then does it take the
					// new index and show the processing state.
					activity.resetSeekBar();
					WDTAlertPlaybackService.stop();
					activity.resetPlayButton(activity.playingIndex);
					activity.updatePlayingState(index);
					activity.setButtonProcessing();
					String audioLink = "";
					// Alert rows play their body_audio_link. The forecast row asks ForecastManager
					// for speech text. If text-to-speech is still pending, it cancels that and
					// pauses, leaving audioLink empty so nothing is loaded.
					if (activity.alerts.size() > index) {
						audioLink = activity.alerts.get(index).get("body_audio_link");
					} else {
						final ForecastManager dataManager = ForecastManager.getInstance();
						if (!dataManager.isPendingTts(activity.location)) {
							audioLink = dataManager.getSpeechText(activity.location, true);
							if (audioLink != null) {
								activity.currentAudioLink = audioLink;
							}
						} else {
							dataManager.cancelPendingTts(activity.location);
							WDTAlertPlaybackService.pause();
						}
					}
					if (audioLink != null && !audioLink.equals("")) {
						WDTAlertPlaybackService.loadSource(audioLink);
					}
					activity.showAlertText(index);
				} else {
					activity.audioSeekBar.setEnabled(false);
					WDTAlertPlaybackService.pause();
					if (activity.playingButton != null) {
						activity.playingButton.showPaused();
					}
					activity.stopSpinner();
					activity.alertAdapter.resetPlayState();
				}
			} else {
				UiUtils.showAlert(activity, "Network Not Connected...", "Please connect to a network and try again");
			}
		} else {
			// playingButton was set to the tapped button above, so it is not null here.
			activity.playingButton.setChecked(false);
			StoreManager.openStore(activity, ".prod.voiceaudio");
		}
	}

	private static ArrayList<HashMap<String, String>> loadAlerts(final String locationKey) {
		final AlertsManager manager = AlertsManager.getInstance();
		final ArrayList<HashMap<String, String>> alerts = manager.getAlertList(locationKey);
		return (alerts != null) ? alerts : new ArrayList<HashMap<String, String>>();
	}

	/**
	 * The first call attaches the animations. Later calls restart them, because stopSpinner
	 * cancels them.
	 */
	private void startSpinner() {
		if (spinnerRings.getAnimation() == null) {
			spinnerRings.setAnimation(spinnerRotation);
		} else {
			spinnerRotation.start();
		}
		if (spinnerRingsOuter.getAnimation() == null) {
			spinnerRingsOuter.setAnimation(spinnerOuterRotation);
		} else {
			spinnerOuterRotation.start();
		}
	}

	/**
	 * The seek bar and spinner are only reset when a button is found for the index.
	 */
	private void resetPlayButton(int index) {
		final WDTAudioListPlayButton playButton = getPlayButtonAt(index);
		if (playButton != null) {
			playButton.showPaused();
			audioSeekBar.setEnabled(false);
			stopSpinner();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationalerts);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String iconStyle = "1";
		final SafeJsonObject extras = getExtras();
		// The useColoredConditionsPage extra selects the style 3 icon set, otherwise style 1 is
		// used. The chosen integer feeds the asset name built in updateIcon.
		if (extras.getBoolean("useColoredConditionsPage")) {
			iconStyle = "3";
		}
		if (iconStyle.equals("1")) {
			iconSetId = getResources().getInteger(R.integer.forecast_icon_for_navbar_style1_use_iconset);
		} else if (iconStyle.equals("2")) {
			iconSetId = getResources().getInteger(R.integer.forecast_icon_for_navbar_style2_use_iconset);
		} else if (iconStyle.equals("3")) {
			iconSetId = getResources().getInteger(R.integer.forecast_icon_for_navbar_style3_use_iconset);
		}
		
		final String packageName = WDTBaseApplication.getInstance().getPackageName();
		location = (WDTLocation) getIntent().getParcelableExtra(packageName + ".location");
		isCurrentLocation = getIntent().getBooleanExtra(packageName + ".isCurrentLocation", false);

		navBarButton = (ImageButton) findViewById(R.id.sidebarContentNavBarRightImageButton);
		navBarButton.setOnClickListener(new MapOpenClickListener(this));

		spinnerRings = (ImageView) findViewById(R.id.spinnerRings);
		spinnerRingsOuter = (ImageView) findViewById(R.id.spinnerRingsOuter);
		// The inner ring turns counter-clockwise (360 to 0) and the outer ring clockwise. Each
		// takes 10 seconds per turn, repeats forever at a constant rate and pivots on its own
		// centre.
		spinnerRotation = new RotateAnimation(360.f, 0.f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		spinnerRotation.setDuration(10000);
		spinnerRotation.setRepeatCount(Animation.INFINITE);
		spinnerRotation.setRepeatMode(Animation.RESTART);
		spinnerRotation.setInterpolator(new LinearInterpolator());
		spinnerOuterRotation = new RotateAnimation(0.f, 360.f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		spinnerOuterRotation.setDuration(10000);
		spinnerOuterRotation.setRepeatCount(Animation.INFINITE);
		spinnerOuterRotation.setRepeatMode(Animation.RESTART);
		spinnerOuterRotation.setInterpolator(new LinearInterpolator());

		listItems = new ArrayList<String>();
		alertAdapter = new LocationAlertAdapter(this, listItems, new PlayButtonClickListener(this),
				new AlertItemClickListener(this));
		// "~" must match the separator used by refreshList and by the split in showAlertText.
		alertAdapter.setSeparator("~");
		alertAdapter.setNotifyOnChange(true);
		setListAdapter(alertAdapter);

		// Everything below needs a location. finish() called from onCreate skips onStart and
		// onResume, so playbackConnection and the views are only used when a location exists.
		if (location != null) {
			// Parses the common plist that maps weather icon codes to icon names, which updateIcon
			// uses.
			final InputStream iconInput = AssetLoader.openCommonPlist("WeatherGraphics.mp3");
			final ForecastParser iconParser = new ForecastParser(iconInput);
			iconNames = iconParser.parse();
			playbackConnection = new LocationAlertsReceiver(this);

			final ForecastManager dataManager = ForecastManager.getInstance();
			HashMap forecast = dataManager.getForecast(location);
			if (forecast != null) {
				// HashMap.clone is a shallow copy, so the nested "current" map is shared with the
				// cached forecast.
				currentConditions = (HashMap) forecast.clone();
				updateIcon();
			}

			final TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
			title.setText(location.getLocationName());

			mainAlertMessageView = (TextView) findViewById(R.id.mainAlertMessage);
			mainAlertDetailView = (TextView) findViewById(R.id.mainAlertDetail);

			audioTimePlayedView = (TextView) findViewById(R.id.audioTimePlayed);
			audioTimePlayedView.setGravity(Gravity.LEFT);
			audioTimeRemainingView = (TextView) findViewById(R.id.audioTimeRemaining);
			audioTimeRemainingView.setGravity(Gravity.LEFT);
			audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
			resetSeekBar();
			audioSeekBar.setOnSeekBarChangeListener(this);
			playbackIntent = new Intent(WDTAlertPlaybackService.SEND_SEEKBAR_ACTION);
			playingIndex = -1;

			WDTAlertPlaybackService.launch();

			// When paid features are blocked or voice audio is not bought, the audio panel is
			// hidden, both top frames shrink by its height, and a single play button is shown
			// instead.
			if (AppConfig.getBoolean("blockPaidFeatures") || !StoreManager.getInstance().isVoiceAudioEnabled()) {
				findViewById(R.id.audioControllerPanel).setVisibility(View.INVISIBLE);
				findViewById(R.id.frameLeftTop).getLayoutParams().height -= findViewById(R.id.audioControllerPanel)
						.getLayoutParams().height;
				findViewById(R.id.frameRightTop).getLayoutParams().height -= findViewById(R.id.audioControllerPanel)
						.getLayoutParams().height;
				findViewById(R.id.wdtPlayButton).setVisibility(View.VISIBLE);
				((WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton))
						.setOnPlayClickListener(new VoiceAudioClickListener(this));
			}

			final String locationKey = LlgCoordinates.encodeLocation(location);
			alertKey = (isCurrentLocation) ? "currentLocationTile" : locationKey;
			final AlertsManager alertManager = AlertsManager.getInstance();
			alerts = loadAlerts(alertKey);
			// A non-null error makes refreshList show the error headline.
			alertError = alertManager.getAlertError(alertKey);
			refreshList();
			
			// possibly push alert activity started
			final String alertId = getIntent().getStringExtra(packageName + ".viewDetail");
			// A non-null alertId means the screen was opened from a push notification. In that
			// case it asks other screens to finish, resets the notification count and opens that
			// alert's detail with audio playback requested.
			if(alertId != null) {
				Log.d("WDTPushAlertDebug", "WDTLocationAlertsActivity switching to detail for alert "+alertId);
				AppIntents.broadcastAction("finishActivity");
				WDTGCMIntentService.resetNotificationCount();
				Intent intent = new Intent(this, WDTLocationAlertDetailActivity.class);
				final String basePackageName = WDTBaseApplication.getInstance().getPackageName();
				intent.putExtra(basePackageName+".alertId", alertId);
				intent.putExtra(basePackageName+".location", location);
				intent.putExtra(basePackageName+".playAudio",true);
				startActivity(intent);
			}
			
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the seek bar is reset here, and playback in the service is not stopped.
		if (WDTAlertPlaybackService.isPlaying()) {
			resetSeekBar();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Only drags by the user are sent to the service, as a "seekpos" extra in milliseconds.
		// Progress updates made in code are not sent back.
		if (fromUser) {
			progress = seekbar.getProgress();
			playbackIntent.putExtra("seekpos", progress);
			sendBroadcast(playbackIntent);
			updateTimeLabels(progress);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Finds which row the service's current source belongs to. Forecast speech maps to the
		// last row; otherwise the alert rows are scanned. For example, with 2 alerts the count is
		// 3, the forecast row is index 2 and only indices 0 and 1 are scanned. This relies on the
		// list holding exactly one row per alert plus the forecast row.
		currentAudioLink = ForecastManager.getInstance().getSpeechText(location, false);
		final String clipSource = WDTAlertPlaybackService.getSource();
		if (clipSource != null) {
			final int count = getListView().getCount();

			int playingId = -1;
			if (clipSource != null && clipSource.equals(currentAudioLink)) {
				playingId = count - 1;
			} else {
				for (int id = 0; id < count - 1; id++) {
					final String link = alerts.get(id).get("body_audio_link");
					if (clipSource != null && clipSource.equals(link)) {
						playingId = id;
						break;
					}
				}
			}

			if (playingId != -1) {
				// While playing, it restores the duration, position, text, spinner and adapter
				// selection. Otherwise it shows that row as paused.
				if (WDTAlertPlaybackService.isPlaying()) {
					totalDuration = WDTAlertPlaybackService.getMediaDuration();
					audioSeekBar.setMax(totalDuration);
					updateTimeLabels(WDTAlertPlaybackService.getSeekPosition());
					audioSeekBar.setProgress(WDTAlertPlaybackService.getSeekPosition());
					showAlertText(playingId);
					audioSeekBar.setEnabled(true);
					startSpinner();
					updatePlayingState(playingId);
					alertAdapter.setSelectedPosition(playingId);
					alertAdapter.setPlayState(PlayState.PAUSE);
				} else {
					audioSeekBar.setEnabled(false);
					stopSpinner();
					resetPlayButton(playingId);
					alertAdapter.resetPlayState();
				}
			}
		}

		clickedIndex = -1;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so playback broadcasts are only received while the
		// screen is visible.
		playbackConnection.register(this);
	}

	/**
	 * The index is recorded even when the row's button is not visible and playingButton becomes
	 * null.
	 */
	final void updatePlayingState(int index) {
		playingIndex = index;
		playingButton = getPlayButtonAt(index);
		if (playingButton != null) {
			if (WDTAlertPlaybackService.isPlaying()) {
				playingButton.showPlaying();
				audioSeekBar.setEnabled(true);
				startSpinner();
			} else if (WDTAlertPlaybackService.isPreparing()) {
				playingButton.startProcessing();
			}
		}
	}

	final void stopSpinner() {
		spinnerRotation.cancel();
		spinnerOuterRotation.cancel();
	}

	final void showAlertText(int index) {
		// Uses the first two "~" fields: the title and the "until" time for alerts, or "Forecast"
		// and "5 Day Forecast" for the forecast row.
		final String[] fields = listItems.get(index).split("~");
		final String headline = fields[0];
		final String body = fields[1];
		mainAlertMessageView.setText(headline);
		UiUtils.fitTextToView(headline, mainAlertMessageView);
		mainAlertDetailView.setText(body);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	final void refreshList() {
		listItems.clear();
		if (alerts != null) {
			for (HashMap<String, String> alert : alerts) {
				final String eventName = alert.get("title");
				final String alertEnd = alert.get("alert_end");
				final String audioLink = alert.get("body_audio_link");
				// alert_end must be numeric seconds. It is multiplied by millisPerSecond before
				// formatting, and a missing or non-numeric value throws NumberFormatException.
				final String endTime = "until "
						+ TimeUtils
								.formatTime(Long.valueOf(alertEnd) * TimeUtils.millisPerSecond, "%m/%d/%Y %l:%M %p");
				listItems.add(eventName + "~" + endTime + "~" + audioLink);
			}
		}
		// The forecast row always comes last, with "x" in place of an audio link.
		listItems.add("Forecast~5 Day Forecast~x");
		alertAdapter.notifyDataSetChanged();

		String headline = ResourceUtils.getStringByName("alertTitle");
		String body = "";
		int alertCount = (alerts != null) ? alerts.size() : 0;
		// One alert gives "1 Active Alert", three give "3 Active Alerts" and zero gives "No Active
		// Alerts". A load error then overrides the headline and empties the body.
		if (alertCount > 0) {
			body += "Tap on alert";
			if (alertCount == 1) {
				headline = String.format(Locale.getDefault(), "%d Active Alert", alertCount);
			} else {
				headline = String.format(Locale.getDefault(), "%d Active Alerts", alertCount);
			}
		} else {
			headline = "No Active Alerts";
		}
		if (alertError != null) {
			headline = "Error loading alert data";
			body = "";
		}
		mainAlertMessageView.setText(headline);
		UiUtils.fitTextToView(headline, mainAlertMessageView);
		mainAlertDetailView.setText(body);
	}

	final void updateTimeLabels(int currentPosition) {
		audioTimePlayedView.setText(formatTime(currentPosition));
		// Remaining time is totalDuration minus the current position, both in milliseconds.
		audioTimeRemainingView.setText(formatTime(totalDuration - currentPosition));
	}

	/**
	 * Converts milliseconds to m:ss. For example, 75500 becomes 75 seconds and then "1:15", and
	 * 5000 becomes "0:05". Minutes are not wrapped into hours.
	 */
	private static String formatTime(int progress) {
		progress /= 1000;
		final int minutes = progress / 60;
		final int seconds = progress % 60;
		return "" + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
	}

	@Override
	protected void onStop() {
		super.onStop();
		playbackConnection.unregister(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}

	final void resetSeekBar() {
		audioSeekBar.setProgress(0);
		audioTimePlayedView.setText("0:00");
		audioTimeRemainingView.setText("0:00");
		audioSeekBar.setEnabled(false);
	}

	/**
	 * Only acts when a button is visible, so the adapter state is left unchanged otherwise.
	 */
	final void setButtonProcessing() {
		if (playingButton != null) {
			playingButton.startProcessing();
			alertAdapter.setPlayState(PlayState.PROCESSING);
		}
	}

	final void resumeButton() {
		if (playingButton != null) {
			alertAdapter.setPlayState(PlayState.PAUSE);
			playingButton.showPlaying();
			audioSeekBar.setEnabled(true);
			startSpinner();
		}
	}

	/**
	 * Resets the display but leaves playingIndex as it is. clearPlayingIndex clears it separately.
	 */
	static void stopPlayback(WDTLocationAlertsActivity activity) {
		if (activity.playingButton != null) {
			activity.playingButton.showPaused();
		}
		activity.resetSeekBar();
		activity.alertAdapter.resetPlayState();
		activity.stopSpinner();
	}

	static void clearPlayingIndex(WDTLocationAlertsActivity activity) {
		activity.playingIndex = -1;
	}

	/**
	 * Looks up the current icon_code in iconNames and builds a drawable name. For example, set 1
	 * with the name N gives "weathericons_set1_small_N". currentConditions must hold a "current"
	 * map, and onCreate only calls this when a forecast exists.
	 */
	public final void updateIcon() {
		String assetName;
		int resourceId;
		HashMap conditions = (HashMap) currentConditions.get("current");
		String index = conditions.get("icon_code").toString();
		assetName = "weathericons_set" + this.iconSetId + "_small_" + iconNames.get(index);
		resourceId = ResourceUtils.getResourceId(assetName, "drawable");
		navBarButton.setImageResource(resourceId);
	}
}
