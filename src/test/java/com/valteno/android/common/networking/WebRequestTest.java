package com.valteno.android.common.networking;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valteno.android.AppTest;

import org.junit.Test;

/** A request posted to the media alert service, and the reply its listener gets. */
public class WebRequestTest extends AppTest {
	/** Posts the request and returns the reply's text, or null when the listener heard of a failure. */
	private static String post(WebRequest request) throws InterruptedException {
		// One-element arrays, because the listener class can only capture final locals but has to
		// hand back what it heard.
		final String[] reply = new String[1];
		final boolean[] done = new boolean[1];
		request.postAsync(new ResponseListener() {
			@Override
			public void onResponseReceived(WebRequest req, byte[] response) {
				reply[0] = new String(response);
				done[0] = true;
			}

			@Override
			public void onRequestComplete(WebRequest req) {
				// A failure ends the wait too, and leaves reply null, which is what post returns
				// for it.
				done[0] = true;
			}
		});
		// The test fails here if the listener is never called before waitFor gives up.
		assertTrue(waitFor(() -> done[0]));
		return reply[0];
	}

	@Test
	public void aPostWithNoBodySetGetsTheReply() throws Exception {
		WebRequest request = new WebRequest(ServiceUrls.masUrl + "/updateRegisterPhoneLocationName?rpn=abc123android&loc_name=Home");
		assertEquals("{\"STATUS\":\"UPDATE_REGISTER_PHONE_LOCATION_NAME_SUCCESS\"}", post(request));
	}
}
