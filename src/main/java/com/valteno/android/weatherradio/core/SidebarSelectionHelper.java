/*
 * Writes -1 to the int preference "sidebarSidebarSelection" and commits it, loading the shared
 * preferences first if they are not loaded yet.
 */
package com.valteno.android.weatherradio.core;

import android.content.Context;

import unnamed.AppPreferences;

public final class SidebarSelectionHelper extends AppPreferences {
	
	public static void clearSidebarSelection(Context context) {
		if (prefs == null) {
			init(context);
		}
		putIntPref(-1, "sidebarSidebarSelection");
		commitPrefs();
	}

}
