/*
 * Checks partner-code redemption on WDTPartnerContentActivity. setUp opens the screen with a JSON
 * config extra. redeem clears the feedback, types a code, taps search and polls until a message
 * appears. The tests register a code with StoreEndpoints.issueCode, redeem it, and check the
 * message, the store features it unlocks and the station it stores. Codes that were never issued
 * show their own messages.
 */
package com.valteno.android.weatherradio.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.store.StoreManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StoreEndpoints;
import unnamed.AppIntents;
import unnamed.AppPreferences;

/** Partner codes typed on the Partner Content screen and checked by the server stand-in. */
public class WDTPartnerContentActivityTest extends AppTest {
	/**
	 * Rebuilt in setUp before each test; redeem works on it.
	 */
	private WDTPartnerContentActivity screen;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTPartnerContentActivity.class);
		// The key is passed through AppIntents.qualify so it matches the name the screen reads.
		intent.putExtra(AppIntents.qualify("config"), "{\"name\":\"Partner Content\",\"androidClass\":\"partnerContentView\"}");
		screen = Robolectric.buildActivity(WDTPartnerContentActivity.class, intent).setup().get();
	}

	/** Types the code, taps the button and waits for the answer the screen shows. */
	private String redeem(String code) throws InterruptedException {
		TextView feedback = (TextView) screen.findViewById(R.id.searchFeedback);
		// Clearing first lets the loop below wait for this redeem's answer rather than the
		// previous one's text.
		feedback.setText("");
		((EditText) screen.findViewById(R.id.partnerCodeEditText)).setText(code);
		screen.findViewById(R.id.searchButton).performClick();
		// Up to 50 rounds of 100 ms, about five seconds. Each round drains the main looper so
		// results posted from background work reach the view. If no text arrives, "" is returned.
		for (int i = 0; i < 50 && feedback.getText().length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return feedback.getText().toString();
	}

	@Test
	public void validCodeUnlocksItsFeaturesAndStationOthersShowTheirMessage() throws Exception {
		assertFalse(StoreManager.getInstance().isVoiceAudioEnabled());
		// The code is issued with an expiry date, two product SKUs and station WX002. It is
		// redeemed below as "storm team", lower case with a space, and still succeeds.
		StoreEndpoints.issueCode("STORMTEAM", "2099-12-31", new String[] {".product.voiceaudio", ".product.mapoverlays"}, "WX002");
		assertEquals("Successfully registered partner code.", redeem("storm team"));
		assertTrue(StoreManager.getInstance().isVoiceAudioEnabled());
		assertTrue(StoreManager.getInstance().isMapOverlaysEnabled());
		assertEquals("WX002", AppPreferences.getStringPref("MEDIA_STATION_ID"));

		assertEquals("The partner code you entered is invalid.", redeem("ALLIN"));
		assertEquals("The partner code you entered has expired.", redeem("SPRING2012"));
		// A blank code produces no message, so redeem runs out its 50 rounds and returns the empty
		// text.
		assertEquals("", redeem(" "));
	}

	@Test
	public void openedWithoutExtrasTheScreenIsTitledPartnerCodes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTPartnerContentActivity.class);
		WDTPartnerContentActivity plain = Robolectric.buildActivity(WDTPartnerContentActivity.class, intent).setup().get();
		assertEquals("Partner Codes", ((TextView) plain.findViewById(R.id.sidebarContentTitle)).getText().toString());
	}
}
