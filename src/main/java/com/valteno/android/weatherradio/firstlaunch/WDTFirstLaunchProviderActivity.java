/*
 * First-launch screen where the user finds their media station by zip code or, in sponsor mode, by
 * sponsor code. startSearch checks the input, sends a web request to the media-info service and
 * broadcasts status 1. onResponseReceived parses the "OUTPUT" array, keeps only stations allowed
 * by the packaged stations.plist (or a configured default) and broadcasts status 2, while
 * onRequestComplete broadcasts status 3. showResults and updateFeedback then fill the list and
 * feedback from the shared stationNames and stationIds fields. The receiver is registered in
 * onStart and unregistered in onStop. Picking a station writes MEDIA_STATION_ID and
 * MEDIA_STATION_NAME to the preferences and enables the Done button.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppIntents;
import unnamed.AssetLoader;
import unnamed.ForecastParser;
import unnamed.AppPreferences;
import unnamed.Strings;
import unnamed.UiUtils;

public class WDTFirstLaunchProviderActivity extends Activity implements AdapterView.OnItemClickListener, ResponseListener {

	private Button searchButton;
	EditText searchEdit;
	ListView resultsList;
	TextView feedbackText;
	Button nextButton;
	/**
	 * Read once in onCreate from the "sponsorMode" extra, which WDTFirstLaunchQuerySponsorActivity
	 * sets to true for its Yes button.
	 */
	boolean sponsorMode;
	/**
	 * Parallel state rebuilt by each response: stationNames is the display order, stationIds maps
	 * each name to its station id.
	 */
	ArrayList stationNames;
	HashMap stationIds;
	String lastSearch;
	
	private ProviderEnterKeyListener keyListener;
	private MediaStatusReceiver mediaStatusReceiver;
	
	/**
	 * The keyboard is hidden before validating, so it closes even when the input is rejected.
	 */
	static void startSearch(WDTFirstLaunchProviderActivity activity) {
		boolean valid = false;
		UiUtils.hideKeyboard(activity.searchEdit);
		String text = activity.searchEdit.getText().toString().trim();
		// A sponsor code must be all word characters and must fail the zip-style check, so it
		// either contains an underscore or is longer than 20 characters: "AB_C" passes, "ABC" does
		// not. An empty code is rejected here.
		if (activity.sponsorMode) {
			if (!isValidSearchText(text) && !Strings.isEmpty(text)) {
				valid = text.matches(String.format(Locale.US, "\\w{%d}", Integer.valueOf(text.length())));
			}
		} else {
			// In zip mode an empty string passes, since isValidSearchText has no characters to
			// reject.
			valid = isValidSearchText(text);
		}
		if (valid) {
			activity.feedbackText.setText("");
			String url = buildSearchUrl(text);
			// The activity is the ResponseListener, so the response arrives in onResponseReceived,
			// which calls onWebRequestHandled to pair with the onWebRequestStarted call below.
			new WebRequest(url).execute(activity);
			AppIntents.broadcastInt("mediaStatus",1);
			WDTBaseApplication.onWebRequestStarted();
			activity.lastSearch = text;
		} else if (activity.sponsorMode) {
			activity.feedbackText.setText(activity.getString(R.string.invalidSponsorCode));
		} else {
			activity.feedbackText.setText(activity.getString(R.string.invalidZipCode));
		}
	}
	
	private static boolean isValidSearchText(String text) {
		
		// Text longer than 20 characters is rejected before the character scan.
		if(text.length() > 20) return false;
		// Upper-casing lets lower-case letters pass against the upper-case allow list, for example
		// "ab 12" is accepted.
		text = text.toUpperCase();

		String validCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ";
		for(int i=0; i<text.length(); i++) {
			if(!validCharacters.contains(""+text.charAt(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Builds the search address from the configured pattern, or from a fixed fallback when the
	 * pattern is missing or the literal "null".
	 */
	static String buildSearchUrl(String zipOrCal) {
		
		String result;
		String urlPattern = AppConfig.getString("getMediaInfoByZipCodeURL");
		String baseUrl = ServiceUrls.masUrl;

		// url-encode the search text before putting it into the url
		String encodedUri = "";
		try {
			// URLEncoder turns a space into "+", so "AB C" is sent as "AB+C".
			encodedUri = URLEncoder.encode(zipOrCal, "UTF-8");
		} catch (UnsupportedEncodingException e) {}

		if (urlPattern != null && !urlPattern.equals("null")) {
			// The configured pattern uses "%@" placeholders, which become Java "%s" so
			// String.format can fill them.
			urlPattern = urlPattern.replace("%@", "%s");

			String packageName = WDTBaseApplication.getInstance().getPackageName();
			// Placeholders are filled in the order base url, encoded search text, package name; a
			// pattern with only two placeholders ignores the package name.
			result = String.format(urlPattern, baseUrl, encodedUri, packageName);
		}
		else {
			String urlFmt = "%s/getMediaInfoByZipCode?zipCode=%s";
			result = String.format(urlFmt, baseUrl, encodedUri);
		}

		return result;
	}
	
	static void showResults(WDTFirstLaunchProviderActivity activity) {
		// The adapter is replaced only when there are names, so an empty result leaves the
		// previous list adapter in place.
		if (activity.stationNames != null && activity.stationNames.size() != 0) {
			ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.listitem_mediaprovider_searchresult,
					activity.stationNames);
			activity.resultsList.setAdapter(adapter);
			activity.resultsList.setItemsCanFocus(false);
			activity.resultsList.setOnItemClickListener(activity);
		}
	}
	
	/**
	 * Sets the feedback text and the list and Done button states from stationNames; it has no side
	 * effects when stationNames is null apart from the UI.
	 */
	static void updateFeedback(WDTFirstLaunchProviderActivity activity) {
		if (activity.stationNames != null && activity.stationNames.size() != 0) {
			if (activity.stationNames.size() == 1) {
				if (activity.sponsorMode) {
					activity.feedbackText.setText(activity.getString(R.string.sponsorFound));
				} else {
					activity.feedbackText.setText(activity.getString(R.string.oneProviderFound));
				}
			} else {
				activity.feedbackText.setText(activity.getString(R.string.multipleProvidersFound));
			}
		} else if (activity.sponsorMode) {
			activity.feedbackText.setText(activity.getString(R.string.invalidSponsorCode));
		} else {
			activity.feedbackText.setText(activity.getString(R.string.noProviderFound));
		}
		
		if (activity.stationNames != null && activity.stationNames.size() != 0) {
			if (activity.stationNames.size() == 1) {
				activity.nextButton.setEnabled(true);
				activity.resultsList.setVisibility(View.VISIBLE);
				// A single result is checked in the list and written to the preferences at once,
				// so the user can press Done without tapping it.
				activity.resultsList.setItemChecked(0, true);
				
				// a single result is selected right away
				String stationName = (String) activity.stationNames.get(0);
				String stationId = (String) activity.stationIds.get(stationName);
				boolean changed = false;
				if (stationId != null) {
					AppPreferences.putStringPref(stationId, "MEDIA_STATION_ID");
					changed = true;
				}
				if (stationName != null) {
					AppPreferences.putStringPref(stationName, "MEDIA_STATION_NAME");
					changed = true;
				}
				// commitPrefs runs only when something was put.
				if (changed) {
					AppPreferences.commitPrefs();
				}
			} else {
				// With several results Done stays disabled until onItemClick saves a choice.
				activity.nextButton.setEnabled(false);
				activity.resultsList.setVisibility(View.VISIBLE);
			}
		} else {
			// Done stays usable in zip mode without a result, but in sponsor mode a code must
			// match. In the shown code onResponseReceived never leaves stationNames empty, so this
			// branch applies while it is still null.
			activity.nextButton.setEnabled(!activity.sponsorMode);
			activity.resultsList.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public final void onRequestComplete(WebRequest request) {
		// Sent after the response handler, so listeners see status 3 after the status 2 broadcast.
		AppIntents.broadcastAction("mediaInfo");
		AppIntents.broadcastInt("mediaStatus",3);
	}
	
	private JSONArray stationsJson;
	
	@Override
	public final void onResponseReceived(WebRequest request, byte[] response) {

		WDTBaseApplication.onWebRequestHandled();
		
		// parse the response if we got it
		boolean responseOk = (request.getResponseCode() == 200)&&(response!=null);
		JSONArray outputArray = null;
		if (responseOk) {
			try {
				JSONObject json = new JSONObject(new String(response));
				outputArray = json.getJSONArray("OUTPUT");
			} catch (JSONException e) {
				outputArray = null;
			}
		}
		if (outputArray != null) {
			// station data found for this zip code. this is untrusted at this point
			// we need to check it against the station list plist from this app package 
			stationsJson = outputArray;
		} else {
			stationsJson = new JSONArray();
		}
		
		InputStream plistStream = AssetLoader.openPackagePlist("stations.plist");
		ForecastParser plist = null;
		
		if (plistStream!=null) {
			plist = new ForecastParser(plistStream);
		}
		ArrayList allowedStationIds = null;
		if (plist!=null) {
			// The plist lists the station ids this app package accepts; an empty list accepts
			// every station.
			allowedStationIds = plist.getStationIds();
		}
		
		ArrayList names = new ArrayList();
		stationIds = new HashMap();
		for (int i=0; i < stationsJson.length(); i++) {
			try {
				JSONObject o = stationsJson.getJSONObject(i);
				String stationName = o.optString("STATION_NAME");
				String stationId = o.optString("STATION_ID").trim();

				if (stationName==null) stationName="(null)";
				// optString gives "" for a missing field, so stations without a name or id come
				// through as empty strings.
				stationName = stationName.trim();
				
				// only add the station if the allowedStationIds list is empty or contains it
				boolean ok = (allowedStationIds.size() == 0)||allowedStationIds.contains(stationId);
				if (ok) {
					names.add(stationName);
					// Two stations with the same name both appear in the list, but the map keeps
					// only the later id for that name.
					stationIds.put(stationName,stationId);
				}
			} catch (JSONException e) {}
		}
		// When nothing survives the filter the configured default station is offered, so a
		// response always leaves at least one entry.
		if (names.size() == 0) {
			
			// from the config file
			String defaultStationName = AppConfig.getString("defaultStationName");
			names.add(defaultStationName);
			stationIds.put(defaultStationName, AppConfig.getString("defaultStationId"));
		}
		// stationNames is assigned only after stationIds is complete, so readers never see names
		// without ids.
		stationNames = names;
		
		AppIntents.broadcastAction("mediaInfo");
		AppIntents.broadcastInt("mediaStatus",2);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.go.abclocal.kgo.android.weather.R.layout.activity_firstlaunch_provider);
		
		TextView titleBarText = (TextView)findViewById(com.go.abclocal.kgo.android.weather.R.id.sidebarContentTitle);
		titleBarText.setText("Setup");

		resultsList = (ListView) findViewById(com.go.abclocal.kgo.android.weather.R.id.searchResults);
		feedbackText = (TextView) findViewById(com.go.abclocal.kgo.android.weather.R.id.searchFeedback);

		mediaStatusReceiver = new MediaStatusReceiver(this);
		
		Intent intent = getIntent();
		sponsorMode = intent.getBooleanExtra("sponsorMode", false);
		
		searchButton = (Button)findViewById(com.go.abclocal.kgo.android.weather.R.id.searchButton);
		searchButton.setOnClickListener(new ProviderNextClickListener(this));

		nextButton = (Button)findViewById(com.go.abclocal.kgo.android.weather.R.id.sidebarContentRightButton);
		nextButton.setText("Done");
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new ProviderContinueClickListener(this));

		searchEdit = (EditText)findViewById(com.go.abclocal.kgo.android.weather.R.id.searchEditText);
		TextView prompt = (TextView)findViewById(com.go.abclocal.kgo.android.weather.R.id.searchPrompt);
		if (sponsorMode) {
			prompt.setText(getString(com.go.abclocal.kgo.android.weather.R.string.sponsorPrompt));
			searchEdit.setHint(getString(com.go.abclocal.kgo.android.weather.R.string.sponsorHint));
		} else {
			prompt.setText(getString(com.go.abclocal.kgo.android.weather.R.string.zipCodePrompt));
			searchEdit.setHint(getString(com.go.abclocal.kgo.android.weather.R.string.zipCodeHint));
		}
		// Capital-letter input matches the upper-case form that isValidSearchText checks.
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		keyListener = new ProviderEnterKeyListener(this);
		searchEdit.setOnKeyListener(keyListener);
		
		WDTBaseApplication.getInstance().registerActivity(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// pos indexes stationNames directly, as the list adapter was built from that same list.
		String stationName = (String) stationNames.get(pos);
		String stationId = (String) stationIds.get(stationName);
		
		// save stationId to prefs
		
		boolean changed = false;
		if (stationId != null) {
			AppPreferences.putStringPref(stationId, "MEDIA_STATION_ID");
			changed = true;
		}
		if (stationName != null) {
			AppPreferences.putStringPref(stationName, "MEDIA_STATION_NAME");
			changed = true;
		}
		if (changed) {
			AppPreferences.commitPrefs();
		}

		// Done is enabled only after the choice has been written to the preferences.
		feedbackText.setText(getString(com.go.abclocal.kgo.android.weather.R.string.reminderZipCode));
		nextButton.setEnabled(true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop keeps broadcasts from reaching a
		// stopped activity; the soft keyboard is also forced visible each time the screen starts.
		mediaStatusReceiver.register(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mediaStatusReceiver.unregister(this);
	}
}
