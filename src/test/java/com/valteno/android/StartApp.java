/*
 * Drives the app from its launcher activity through the chain of screens it opens, one Robolectric
 * activity at a time. AppTestState.prepare sets up the device, and the launcher intent seeds the
 * loop in start. Each round builds that activity through setup(), waits in waitForNextScreen for
 * the intent it starts, and then hands the screen, as it stands after the wait, to show.
 * ShadowServiceBinding makes the screens' service bindings create and destroy the services as on a
 * device.
 */
package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app as a user would: the manifest's launcher activity, then each screen it opens,
 * waiting at every screen. Prints each screen (activity and visible texts) and writes a PNG of it
 * under target/screens. Run with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowServiceBinding.class)
public class StartApp {
	/**
	 * Caps the chain, so screens that keep starting one another still end the run after ten
	 * rounds.
	 */
	private static final int MAX_SCREENS = 10;
	/**
	 * Eight seconds at four 250 ms steps a second gives 32 steps per screen.
	 */
	private static final int WAIT_SECONDS = 8;

	@Test
	public void start() throws Exception {
		AppTestState.prepare();
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent; if it is null the loop never runs and no file is
		// written.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible before the
			// wait.
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			// The wait comes before show so that what the screen loads in the background is drawn
			// into its PNG.
			next = waitForNextScreen(app);
			// Screen 3 of a class named Home is written as 03-Home.png.
			show(activity, new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName())));
		}
	}

	/** Waits at the screen, letting the main looper and the app's own threads run. */
	private static Intent waitForNextScreen(Application app) throws InterruptedException {
		// Each step sleeps real time for the app's threads and also advances the looper clock, so
		// delayed posts fire too.
		for (int step = 0; step < WAIT_SECONDS * 4; step++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
			// getNextStartedActivity takes the intent off the queue; one without a component is
			// dropped and the wait goes on.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				return started;
			}
		}
		return null;
	}

	private static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
		// Before layout the decor view can measure 0 by 0, so 480 by 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collectTexts(View view, List<String> texts) {
		// An invisible or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		// Children are visited depth first in index order, so texts print in layout order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
