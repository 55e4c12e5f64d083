/*
 * Walks the first-launch screens that come before the provider search. The trial notice leads to
 * the sponsor question, whose No and Yes both start WDTFirstLaunchProviderActivity, in zip mode
 * and in sponsor mode. button finds a Button by its exact label, and openNext checks and builds
 * the next started activity. Whether location providers are on decides if the sponsor question
 * first shows a dialog offering location settings.
 */
package com.valteno.android.weatherradio.firstlaunch;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first-launch screens before the provider search: the trial notice and the sponsor question. */
public class WDTTrialNotificationActivityTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * GPS and network are always set together.
	 */
	private void locationProviders(boolean enabled) {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}

	/**
	 * Package-private and static so other first-launch tests, such as the settings query test, can
	 * tap buttons by label.
	 */
	static Button button(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches by case-insensitive substring, so the loop keeps only a Button
		// whose whole text equals the label.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
				return (Button) view;
			}
		}
		// The error names the label, so a missing button fails the test with that name.
		throw new AssertionError("no button " + label);
	}

	private <T extends Activity> T openNext(Class<T> type) {
		// Takes the next start from the application's record in order and builds the activity from
		// that same intent, so its extras reach it.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void trialNoticeThenSponsorQuestionThenProviderSearch() {
		// With providers on, the sponsor question shows no dialog, as checked below.
		locationProviders(true);
		Activity trial = Robolectric.buildActivity(WDTTrialNotificationActivity.class).setup().get();
		assertEquals("Your free 7 day trial of push alerts has started.", text(trial, R.id.startingTrialIntroLabel));
		trial.findViewById(R.id.sidebarContentRightButton).performClick();

		WDTFirstLaunchQuerySponsorActivity sponsor = openNext(WDTFirstLaunchQuerySponsorActivity.class);
		assertEquals("Welcome to Weather.", text(sponsor, R.id.querySponsorDesc1));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// No and Yes are tapped on the same sponsor screen; openNext takes their two starts in
		// that order.
		button(sponsor, "No").performClick();
		WDTFirstLaunchProviderActivity byZip = openNext(WDTFirstLaunchProviderActivity.class);
		assertFalse(byZip.sponsorMode);
		assertEquals(app.getString(R.string.zipCodePrompt), text(byZip, R.id.searchPrompt));

		button(sponsor, "Yes").performClick();
		WDTFirstLaunchProviderActivity byCode = openNext(WDTFirstLaunchProviderActivity.class);
		assertTrue(byCode.sponsorMode);
		assertEquals(app.getString(R.string.sponsorPrompt), text(byCode, R.id.searchPrompt));
	}

	@Test
	public void sponsorQuestionOffersLocationSettingsWhenLocationIsOff() {
		// With both providers off, the sponsor question opens a dialog as soon as it is created.
		locationProviders(false);
		Robolectric.buildActivity(WDTFirstLaunchQuerySponsorActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so the click handler runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// A second instance is declined: the negative button finishes the sponsor screen.
		Activity declined = Robolectric.buildActivity(WDTFirstLaunchQuerySponsorActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(declined.isFinishing());
	}
}
