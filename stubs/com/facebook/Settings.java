// Stands in for the Facebook Android SDK 3.x (com.facebook), which is not on Maven. The app-install
// ping is not sent anywhere: each app id it would publish is recorded in published.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Settings {
	/** The app ids whose install was published, in order. */
	public static final List<String> published = Collections.synchronizedList(new ArrayList<String>());

	private Settings() {
	}

	public static void publishInstallAsync(Context context, String applicationId) {
		published.add(applicationId);
	}
}
