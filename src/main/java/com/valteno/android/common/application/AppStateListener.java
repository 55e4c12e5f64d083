package com.valteno.android.common.application;

/**
 * Receives app-wide state changes from WDTApplicationStateService.
 */
public interface AppStateListener {
	/**
	 * This listener will be called any time the application goes into
	 * foreground or background mode.
	 */
	public void onForeground();
	
	/**
	 * Called when the app goes to the background.
	 */
	public void onBackground();
}
