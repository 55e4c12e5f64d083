package com.valteno.android.weatherradio.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The "set up now or later" screen: both open settings, Later with the sidebar open over them. */
public class WDTFirstLaunchQuerySettingsActivityTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Taps the choice and opens the screen it starts; tells whether its sidebar is open. */
	private boolean sidebarOpenAfter(String choice) {
		Activity query = Robolectric.buildActivity(WDTFirstLaunchQuerySettingsActivity.class).setup().get();
		WDTTrialNotificationActivityTest.button(query, choice).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WDTSettingsActivity.class.getName(), next.getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(WDTSettingsActivity.class, next).setup().get();
		return ((WDTSidebarButton) settings.findViewById(R.id.slideButton)).isOpen();
	}

	@Test
	public void nowOpensSettingsAndLaterOpensThemWithTheSidebar() {
		assertEquals(false, sidebarOpenAfter("Now"));
		assertEquals(true, sidebarOpenAfter("Later"));
	}
}
