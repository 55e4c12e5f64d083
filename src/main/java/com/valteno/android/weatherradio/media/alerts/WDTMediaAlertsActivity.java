package com.valteno.android.weatherradio.media.alerts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.push.WDTGCMIntentService;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AlertsManager;
import unnamed.AppPreferences;
import unnamed.Strings;

/**
 * Lists the station's text alerts (the media alerts AlertsManager keeps under the station id).
 * Tapping one shows it above the list, with its full text (ServiceUrls.currentMediaTextUrl) once
 * that arrives; opened from a push, the pushed alert is shown as soon as the list holds it.
 */
public class WDTMediaAlertsActivity extends WDTBaseListActivity implements AdapterView.OnItemClickListener, ResponseListener {

	/**
	 * HashMap rows with the keys SUBJECT, DATE_ADDED, ALERT_ID, BODY and AUTHOR.
	 */
	ArrayList messages;
	/**
	 * The alert id from a push. It is cleared once shown, so a later reload does not open it
	 * again.
	 */
	String detailAlertId;
	/**
	 * Compared by identity with a request's extra to tell whose text has arrived.
	 */
	private HashMap shownMessage;
	private MediaAlertsReceiver alertsReceiver;
	private TextView messageView;
	private TextView detailView;
	private TextView emptyView;

	/**
	 * Rebuilds the list from the station's alerts, and shows the alert a push asked for once it is
	 * in the list.
	 */
	final void reloadMessages() {
		final String stationId = AppPreferences.getStationId();
		final AlertsManager manager = AlertsManager.getInstance();
		final ArrayList list = manager.getAlertList(stationId);
		// A station with no list yet shows as empty.
		messages = (list != null) ? list : new ArrayList();
		// The empty text tells a failed load apart from having no alerts.
		emptyView.setText(manager.getAlertError(stationId) != null ? "Station alerts could not be loaded." : "There are no station alerts.");
		setListAdapter(new SimpleAdapter(this, messages, R.layout.listitem_mediaalert,
				new String[] { "SUBJECT", "DATE_ADDED" }, new int[] { R.id.alertLabel, R.id.alertDetail }));

		if (detailAlertId != null) {
			for (int i = 0; i < messages.size(); i++) {
				if (detailAlertId.equals(((HashMap) messages.get(i)).get("ALERT_ID"))) {
					showMessage(i);
					// Cleared so that new alerts arriving later leave the user's choice alone.
					detailAlertId = null;
					break;
				}
			}
		}
	}

	private void showMessage(int index) {
		final HashMap message = (HashMap) messages.get(index);
		shownMessage = message;
		messageView.setText((String) message.get("SUBJECT"));
		showText((String) message.get("BODY"));
		getListView().setItemChecked(index, true);

		// The list holds the start of the alert; its whole text is asked for by its id.
		final WebRequest request = new WebRequest(String.format(ServiceUrls.currentMediaTextUrl, message.get("ALERT_ID")));
		// The message rides along so that onResponseReceived can tell whether it is still the one
		// shown.
		request.setExtra(message);
		request.execute(this);
	}

	/** Shows an alert's text with its author below it. */
	private void showText(String text) {
		final String author = (String) shownMessage.get("AUTHOR");
		if (Strings.isValid(author)) {
			text = text + "\n\n" + author;
		}
		detailView.setText(text);
	}

	public final void onResponseReceived(WebRequest request, byte[] response) {
		// Only the text of the alert still shown replaces what is shown; a failed request leaves it.
		if (request.getExtra() == shownMessage && request.getResponseCode() == 200 && response != null) {
			showText(new String(response));
		}
	}

	public final void onRequestComplete(WebRequest request) {
		// The alert's start from the list stays shown.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaalerts);

		final String name = getExtras().optString("name");
		((TextView) findViewById(R.id.sidebarContentTitle)).setText(Strings.isValid(name) ? name : "Station Alerts");

		messageView = (TextView) findViewById(R.id.mainAlertMessage);
		detailView = (TextView) findViewById(R.id.mainAlertDetail);
		emptyView = (TextView) findViewById(android.R.id.empty);

		final String packageName = WDTBaseApplication.getInstance().getPackageName();
		// Null when the screen was not opened from a push.
		detailAlertId = getIntent().getStringExtra(packageName + ".viewDetail");
		// Opened from a push: the pushed alerts are being looked at, so the notification count
		// starts again.
		if (detailAlertId != null) {
			WDTGCMIntentService.resetNotificationCount();
		}

		alertsReceiver = new MediaAlertsReceiver(this);
		final ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		// Runs last: it needs emptyView, the list view and alertsReceiver already set up.
		reloadMessages();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		showMessage(position);
	}

	@Override
	protected void onStart() {
		super.onStart();
		alertsReceiver.register(this);
		// Fetches on every start. The receiver is registered first, so the broadcast that follows
		// is heard.
		AlertsManager.getInstance().fetchStationMessages();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A stopped screen is not reloaded; the next onStart fetches again.
		alertsReceiver.unregister(this);
	}
}
