package com.valteno.android.weatherradio.rss;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.SidebarItems;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForRssActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.ImageCache;

/** The Photos item: an image feed whose items open in the media viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WDTRSSImageActivityTest extends AppTest {
	/**
	 * Prefix of every image and thumbnail URL in the Photos feed. Image tags are compared as full
	 * URLs.
	 */
	private static final String IMAGES = "http://feeds.station.example/images/";

	private static String caption(Activity viewer) {
		return text(viewer, R.id.mediaViewerCaption);
	}

	/** A quick horizontal fling across the image. */
	private static void fling(View view, float fromX, float toX) {
		// All three events share one down time. Moving the full distance in 40 ms makes a fling,
		// not a tap. Going from right to left moves to the next image.
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void aTapOpensTheViewerAtThatImageWhichSwipesAndPlaysAnimations() throws Exception {
		Activity screen = Robolectric.buildActivity(WDTRSSImageActivity.class, SidebarItems.intent("Photos")).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		// Tapping row 1 opens the viewer at the feed's second image, so the caption starts there.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(WDTMediaViewerForRssActivity.class.getName(), open.getComponent().getClassName());

		Activity viewer = Robolectric.buildActivity(WDTMediaViewerForRssActivity.class, open).setup().get();
		assertEquals("Photos", text(viewer, R.id.sidebarContentTitle));
		assertEquals("Shelf cloud over the lake", caption(viewer));
		ImageView image = (ImageView) viewer.findViewById(R.id.mediaViewerImageView);
		View spinner = viewer.findViewById(R.id.mediaViewerProgressBar);
		assertEquals(IMAGES + "shelf-cloud.png", image.getTag());
		assertTrue(waitFor(() -> image.getDrawable() != null && spinner.getVisibility() != View.VISIBLE));

		fling(image, 300, 20);
		assertEquals("Quarter-size hail", caption(viewer));
		assertEquals(IMAGES + "hail.png", image.getTag());
		// A second fling past the last image leaves the caption as it was: the viewer does not
		// wrap around.
		fling(image, 300, 20);
		assertEquals("Quarter-size hail", caption(viewer));

		// Back two: the radar loop plays its frames, half a second each, then pauses 2 s. Frames are
		// drawn only as the test moves the clock: the spinner's animation would move it at each one.
		ShadowChoreographer.setPaused(true);
		fling(image, 20, 300);
		fling(image, 20, 300);
		assertEquals("Radar loop: storms crossing the metro", caption(viewer));
		// Runs the posted work that sets the first frame's URL as the tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMAGES + "radar-loop/frame1.png", image.getTag());
		for (int frame = 2; frame <= 4; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(IMAGES + "radar-loop/frame" + frame + ".png", image.getTag());
		}
		// After frame 4 the loop waits 2000 ms: 1900 ms still shows frame 4, and the next 100 ms
		// brings it back to frame 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(IMAGES + "radar-loop/frame4.png", image.getTag());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(IMAGES + "radar-loop/frame1.png", image.getTag());
		// Frame 1 is shown once it is loaded. A view change landing meanwhile holds the image's display
		// behind its layout until a frame is drawn: once the bitmap is in, the frame clock moves 16 ms
		// at a time, no further than the loop's next frame.
		String frame1 = IMAGES + "radar-loop/frame1.png";
		// Up to 600 rounds of 50 ms, about 30 s. Because of &&, frames only counts rounds where
		// the bitmap is cached. So the clock moves at most 25 × 16 = 400 ms, which stays under the
		// 500 ms before frame 2.
		for (int i = 0, frames = 0; i < 600 && !(shows(image, frame1) && spinner.getVisibility() != View.VISIBLE); i++) {
			Thread.sleep(50);
			boolean loaded = ImageCache.isCached(frame1) && frames++ < 25;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loaded ? 16 : 0));
		}
		assertTrue(shows(image, frame1) && spinner.getVisibility() != View.VISIBLE);
		assertEquals(frame1, image.getTag());
	}

	@Test
	public void cachedImagesOlderThanThreeMinutesAreClearedEveryFiveMinutes() throws Exception {
		Activity screen = Robolectric.buildActivity(WDTRSSImageActivity.class, SidebarItems.intent("Photos")).setup().get();
		// The cache file lives under imageFromUrlCache and is named "imageFromUrlCache." plus the
		// URL with every '/' turned into '_'.
		File thumb = new File(new File(screen.getCacheDir(), "imageFromUrlCache"), "imageFromUrlCache." + (IMAGES + "radar-loop_thumb.png").replace('/', '_'));
		assertTrue(waitFor(thumb::exists));
		// Backdated 4 minutes, past the 3-minute limit. Idling the main looper for 5 minutes then
		// runs the clearing pass once.
		thumb.setLastModified(System.currentTimeMillis() - Duration.ofMinutes(4).toMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(waitFor(() -> !thumb.exists()));
	}

	/** Whether the image shows the bitmap the app loaded from this URL. */
	private static boolean shows(ImageView image, String url) {
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// sameAs compares size, config and pixels, so a bitmap decoded again from the cache still
		// matches.
		return shown != null && shown.sameAs(ImageCache.loadCachedBitmap(url));
	}
}
