/*
 * Runs the school closings screen against feeds named in the config JSON of its intent. The tests
 * check the lettered list, the five-minute refresh while the screen is shown, and the error text
 * for a missing feed. The feed loads on a worker and the screen updates on the paused main looper,
 * so the tests alternate real sleeps with idling the looper and its clock. Refreshes registers on
 * the shared SchoolClosingsManager and can hold the worker inside a refresh. That lets tests make
 * a refresh outlast an interval, or span a pause and a resume.
 */
package com.valteno.android.weatherradio.schoolClosings;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.gui.listAdapters.WDTFastScrollingSectionedListAdapter;

import java.time.Duration;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppIntents;
import unnamed.SchoolClosingsManager;

/** The school closings screen opened from the sidebar with the feed its item names. */
public class WDTSchoolClosingsActivityTest extends AppTest {
	private static ActivityController<WDTSchoolClosingsActivity> open(String feed) {
		// The feed name is appended to the closings URL; setup() takes the screen through create,
		// start and resume, so loading has begun before this returns.
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), "{\"name\":\"School Closings\",\"androidClass\":\"schoolClosingsView\","
				+ "\"url\":\"http://feeds.station.example/closings/" + feed + "\"}");
		return Robolectric.buildActivity(WDTSchoolClosingsActivity.class, intent).setup();
	}

	/** Lets the feed's worker and the looper run until the list holds an adapter other than the one given. */
	private static ListAdapter awaitList(Activity screen, ListAdapter old) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.schoolClosings);
		// Adapters are compared by identity, so a refresh that sets a new adapter with the same
		// rows still counts; null waits for the first adapter.
		waitFor(() -> list.getAdapter() != old);
		return list.getAdapter();
	}

	@Test
	public void theClosingsAreListedByLetterWithFastScroll() throws Exception {
		Activity screen = open("closings.xml").get();
		assertEquals("School Closings", text(screen, R.id.sidebarContentTitle));
		assertEquals("Loading...", text(screen, R.id.emptyTextView));
		ListView list = (ListView) screen.findViewById(R.id.schoolClosings);
		WDTFastScrollingSectionedListAdapter closings = (WDTFastScrollingSectionedListAdapter) awaitList(screen, null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < closings.getCount(); i++) {
			View row = closings.getView(i, null, list);
			// Letter headers are plain TextViews, while school rows hold separate name and status
			// views, so the type of the view tells which kind each position is.
			rows.append(row instanceof TextView ? "[" + ((TextView) row).getText() + "]"
					: " " + ((TextView) row.findViewById(R.id.schoolName)).getText() + ": " + ((TextView) row.findViewById(R.id.schoolStatus)).getText() + ";");
		}
		assertEquals("[B] Blanchard Public Schools: Closed;[C] Chickasha Public Schools: Closed;[E] El Reno Public Schools: Closed;"
				+ "[M] Moore Public Schools: Two hours late; Mustang Public Schools: One hour late;"
				+ "[N] Noble Public Schools: Closed; Norman Public Schools: Two hours late;"
				+ "[S] Shawnee Public Schools: Closed, no evening activities; St. Mary's Academy: Closed;[W] Washington Public Schools: Closed;", rows.toString());
		assertArrayEquals(new Object[] {"B", "C", "E", "M", "N", "S", "W"}, closings.getSections());
		// Positions run B 0-1, C 2-3, E 4-5, M 6-8, N 9-11, S 12-14, W 15-16, so section 5 (S)
		// starts at 12, position 13 is in S and position 16 is in W.
		assertEquals(12, closings.getPositionForSection(5));
		assertEquals(5, closings.getSectionForPosition(13));
		assertEquals(6, closings.getSectionForPosition(16));
	}

	/** Lets what the feed's worker has under way land, then lets the given time pass on the screen. */
	private static ListAdapter after(Activity screen, Duration time) throws InterruptedException {
		// The real sleep lets the worker post what it has finished, and idle delivers it; the
		// adapter is taken before idleFor, so callers get what showed at the start of the wait.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter shown = ((ListView) screen.findViewById(R.id.schoolClosings)).getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(time);
		return shown;
	}

	@Test
	public void theListRefreshesEveryFiveMinutesWhileShown() throws Exception {
		ActivityController<WDTSchoolClosingsActivity> controller = open("records.xml");
		Activity screen = controller.get();
		// records.xml fills 17 positions.
		assertEquals(17, awaitList(screen, null).getCount());
		controller.pause();
		// Six paused minutes pass more than one interval; the sleep and idle that follow give any
		// refresh started while paused the time to land.
		ListAdapter paused = after(screen, Duration.ofMinutes(6));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(paused, ((ListView) screen.findViewById(R.id.schoolClosings)).getAdapter());
		controller.resume();
		// Resuming loads again at once, so the wait is for any adapter other than the paused one.
		ListAdapter resumed = awaitList(screen, paused);
		// The inner call returns the adapter shown before five minutes pass, and the outer one
		// waits for a newer one, so each interval after resume brings one refresh.
		ListAdapter refreshed = awaitList(screen, after(screen, Duration.ofMinutes(5)));
		assertNotSame(resumed, refreshed);
		assertEquals(17, refreshed.getCount());
	}

	/** Counts the feed's refreshes from now on; the first one stays under way until let go. */
	private static final class Refreshes implements Observer {
		final AtomicInteger count = new AtomicInteger();
		/**
		 * Opens on the first update, so a test knows a refresh is being held inside update.
		 */
		final CountDownLatch underWay = new CountDownLatch(1);
		/**
		 * Until this opens, every update blocks for up to 30 seconds.
		 */
		final CountDownLatch letGo = new CountDownLatch(1);

		Refreshes() {
			// The manager is shared, so only refreshes after construction are counted.
			SchoolClosingsManager.getInstance().addObserver(this);
		}

		@Override
		public void update(Observable observable, Object data) {
			// Observable calls update on the notifying thread, so waiting below holds that refresh
			// on the worker.
			count.incrementAndGet();
			underWay.countDown();
			try {
				letGo.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	public void theNextRefreshComesFiveMinutesAfterTheScreenOpens() throws Exception {
		Activity screen = open("records.xml").get();
		awaitList(screen, null);
		Refreshes refreshes = new Refreshes();
		// Opened at once, so no refresh is held in this test.
		refreshes.letGo.countDown();
		after(screen, Duration.ofMinutes(4));
		Thread.sleep(1000);
		// Four minutes after opening there has been no refresh; one more minute makes five, and
		// exactly one must arrive.
		assertEquals(0, refreshes.count.get());
		after(screen, Duration.ofMinutes(1));
		assertTrue(waitFor(() -> refreshes.count.get() == 1));
	}

	@Test
	public void aRefreshThatOutlastsFiveMinutesStopsNoLaterOnes() throws Exception {
		Activity screen = open("records.xml").get();
		awaitList(screen, null);
		Refreshes refreshes = new Refreshes();
		try {
			after(screen, Duration.ofMinutes(5));
			assertTrue(refreshes.underWay.await(30, TimeUnit.SECONDS));
			// A whole interval passes on the clock while the first refresh is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		} finally {
			// Released in finally so that a failed assertion does not leave the worker blocked for
			// 30 seconds.
			refreshes.letGo.countDown();
		}
		after(screen, Duration.ofMinutes(5));
		// A second refresh shows that the interval which passed during the held one did not stop
		// the schedule.
		assertTrue(waitFor(() -> refreshes.count.get() == 2));
	}

	@Test
	public void leavingAndComingBackDuringARefreshKeepsTheRefreshesGoing() throws Exception {
		ActivityController<WDTSchoolClosingsActivity> controller = open("records.xml");
		Activity screen = controller.get();
		awaitList(screen, null);
		Refreshes refreshes = new Refreshes();
		try {
			after(screen, Duration.ofMinutes(5));
			assertTrue(refreshes.underWay.await(30, TimeUnit.SECONDS));
			// Pause and resume happen while the refresh is held in update.
			controller.pause();
			controller.resume();
		} finally {
			refreshes.letGo.countDown();
		}
		after(screen, Duration.ofMinutes(5));
		assertTrue(waitFor(() -> refreshes.count.get() == 2));
	}

	@Test
	public void aFeedTheServerDoesNotHaveShowsTheError() throws Exception {
		Activity screen = open("missing.xml").get();
		TextView empty = (TextView) screen.findViewById(R.id.emptyTextView);
		waitFor(() -> !"Loading...".equals(empty.getText().toString()));
		// The exception's own text is shown as is, and the spinner is hidden.
		assertEquals("java.io.FileNotFoundException: http://feeds.station.example/closings/missing.xml", empty.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.emptyProgressBar).getVisibility());
	}

	@Test
	public void aClosedScreenNoLongerObservesTheClosings() throws Exception {
		ActivityController<WDTSchoolClosingsActivity> first = open("closings.xml");
		open("closings.xml");
		first.pause().stop().destroy();
		// Two screens registered; destroying the first must leave only the second's observer.
		assertEquals(1, SchoolClosingsManager.getInstance().countObservers());
	}
}
