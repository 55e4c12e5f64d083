package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppIntents;
import unnamed.MediaConfig;

/** Opens screens as the sidebar does, with an item of the station's media config. */
public final class SidebarItems {
	private SidebarItems() {
	}

	/** The item of the media config with this name, as the sidebar hands it to its screen. */
	public static JSONObject item(String name) throws Exception {
		// Sections are searched in order and the first item with the name wins; a section without
		// "items" is skipped.
		JSONArray content = MediaConfig.getInstance().getContentArray();
		for (int i = 0; i < content.length(); i++) {
			JSONArray items = content.getJSONObject(i).optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++) {
				if (items.getJSONObject(j).getString("name").equals(name)) {
					return items.getJSONObject(j);
				}
			}
		}
		// An unknown name throws instead of returning null, so a renamed item fails the test at
		// once.
		throw new IllegalArgumentException(name);
	}

	public static Intent intent(JSONObject item) {
		// The item travels as JSON text under the qualified "config" extra.
		return new Intent().putExtra(AppIntents.qualify("config"), item.toString());
	}

	public static Intent intent(String name) throws Exception {
		return intent(item(name));
	}

	/** The text the TextView with this id under root shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Lets the app's threads and the main looper run until the check holds (30 s at most). */
	public static boolean waitFor(BooleanSupplier check) throws InterruptedException {
		// 600 rounds with 50 ms sleeps is 30 s. The check runs after each idle, so one that
		// already holds returns with no sleep. Returns false on timeout, and the caller must
		// assert it.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** A fix of the provider at that place, taken now. */
	public static Location fix(String provider, double lat, double lon) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}
}
