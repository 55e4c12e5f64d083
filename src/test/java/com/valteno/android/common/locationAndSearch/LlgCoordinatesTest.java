/*
 * Checks LLG encoding and decoding. In LLG1575302113 longitude comes first: 15753 minutes is
 * 262.55 degrees east, decoded to the minute's centre 15753.5 / 60 − 360 = −97.44167. Latitude
 * 02113 gives 2113.5 / 60 = 35.225.
 */
package com.valteno.android.common.locationAndSearch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The LLG tile code: "LLG", five digits of longitude minutes east (0..360 degrees), five of latitude minutes. */
public class LlgCoordinatesTest {
	@Test
	public void encodesWestLongitudesEastwardAndDecodesToTheMinutesCentre() {
		String tile = LlgCoordinates.encodeCoordinates(35.2226f, -97.4395f);
		assertEquals("LLG1575302113", tile);
		assertEquals(35.225, LlgCoordinates.parseLatitude(tile), 1e-9);
		assertEquals(-97.44167, LlgCoordinates.parseLongitude(tile), 1e-5);
		// Latitude 50 is exactly 3000 minutes, written as 03000.
		assertEquals("LLG0813403000", LlgCoordinates.encodeCoordinates(50f, 135.5666f));
		assertEquals(135.575, LlgCoordinates.parseLongitude("LLG0813403000"), 1e-9);
	}

	@Test
	public void anythingButThirteenCharactersStartingWithLlgIsInvalid() {
		// Twelve characters, so both parsers give the -999 marker.
		assertEquals(-999.0, LlgCoordinates.parseLatitude("LLG157530211"), 0);
		assertEquals(-999.0, LlgCoordinates.parseLongitude("ZIP1575302113"), 0);
	}
}
