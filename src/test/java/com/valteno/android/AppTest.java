package com.valteno.android;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app on the test device: each test starts on a fresh install with the server
 * stand-in running (AppTestState.prepare()), and leaves nothing behind for the next one
 * (AppTestState.reset()). A test class's own @Before runs after the install is prepared, its own
 * @After before the reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void prepareApp() {
		AppTestState.prepare();
	}

	@After
	public void resetApp() throws Exception {
		// @After runs even when the test fails, so a failing test's statics and threads still do
		// not reach the next test.
		AppTestState.reset();
	}
}
