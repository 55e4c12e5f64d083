// Stands in for Omniture's AppMeasurement library (com.omniture), which is not on Maven. Nothing is
// sent to a tracking server: every page view and link is recorded, in order, in sent.
package com.omniture;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppMeasurement {
	/** The report suite the measurements belong to. */
	public String account;
	/** The host the measurements would go to. */
	public String trackingServer;
	/** The page the next track() reports. */
	public String pageName;

	/** What was measured by every instance, one line a call, e.g. "track rsid@host Home". */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public AppMeasurement(Context context) {
	}

	/** Reports a view of pageName. */
	public void track() {
		sent.add("track " + account + "@" + trackingServer + " " + pageName);
	}

	/** Reports a link or action of the given type ("o" for a custom link) under linkName. */
	public void trackLink(String linkUrl, String linkType, String linkName) {
		sent.add("trackLink " + account + "@" + trackingServer + " " + linkType + " " + linkName
				+ (linkUrl != null ? " " + linkUrl : ""));
	}
}
