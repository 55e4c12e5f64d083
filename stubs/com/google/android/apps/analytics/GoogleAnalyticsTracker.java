// Stands in for the Google Analytics v1 SDK's GoogleAnalyticsTracker, which is not on Maven;
// GanTracker uses it. Nothing is sent anywhere: every call is recorded, in order, in sent.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	/** What the tracker was sent, one line a call, e.g. "trackPageView /home". */
	public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	private String propertyId;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		sent.add("setDebug " + debug);
	}

	/** Custom variables have the slots 1 to 5; others are refused. */
	public boolean setCustomVar(int index, String name, String value) {
		if (index < 1 || index > 5) {
			return false;
		}
		sent.add("setCustomVar " + index + " " + name + "=" + value);
		return true;
	}

	public void startNewSession(String propertyId, int dispatchPeriodSeconds, Context context) {
		this.propertyId = propertyId;
		sent.add("startNewSession " + propertyId + " " + dispatchPeriodSeconds);
	}

	public void stopSession() {
		sent.add("stopSession " + propertyId);
		propertyId = null;
	}

	public void trackPageView(String page) {
		sent.add("trackPageView " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		sent.add("trackEvent " + category + " " + action + " " + label + " " + value);
	}
}
