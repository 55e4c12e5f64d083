/*
 * Checks that WDTApplicationStateService's lifecycle drives the registered AppStateListener:
 * creating the service reports foreground, destroying it reports background.
 */
package com.valteno.android.common.application;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The plain Application keeps the app's own application class from starting for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WDTApplicationStateServiceTest {
	@Test
	public void serviceCreationAndDestructionSwitchTheAppForegroundAndBack() {
		final List<String> events = new ArrayList<String>();
		AppStateListener listener = new AppStateListener() {
			public void onForeground() {
				events.add("foreground");
			}

			public void onBackground() {
				events.add("background");
			}
		};
		// Registered before create, or the foreground event would be missed.
		WDTApplicationStateService.register(listener);

		ServiceController<WDTApplicationStateService> service = Robolectric.buildService(WDTApplicationStateService.class).create();
		assertEquals("[foreground]", events.toString());
		service.destroy();
		assertEquals("[foreground, background]", events.toString());
	}
}
