// Stands in for the Flurry analytics SDK (com.flurry.android), which is not on Maven. Nothing is
// sent anywhere: every call is recorded, in order, in sent.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {
	/** What the agent was sent, one line a call, e.g. "logEvent Home - Tap - Radar". */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void setLocationCriteria(Criteria criteria) {
		sent.add("setLocationCriteria accuracy=" + criteria.getAccuracy());
	}

	public static void setReportLocation(boolean reportLocation) {
		sent.add("setReportLocation " + reportLocation);
	}

	public static void onStartSession(Context context, String apiKey) {
		sent.add("onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		sent.add("onEndSession");
	}

	public static void onPageView() {
		sent.add("onPageView");
	}

	public static void logEvent(String eventId) {
		sent.add("logEvent " + eventId);
	}
}
