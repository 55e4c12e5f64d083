package com.valteno.android.weatherradio.mediaViewer;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.UrlImageLoader;
import unnamed.LoadListener;
import unnamed.Strings;

/**
 * Shows the images of a list one at a time, starting at the "index" extra, under the "title" extra;
 * a swipe moves to the next or previous one. An item with animation frames plays them in a loop
 * through SlideshowRunnable. Subclasses give the items.
 */
public abstract class WDTMediaViewerActivity extends WDTBaseActivity implements LoadListener {
	/** Float "frameDuration" and "pauseDuration", in seconds, of the animation playing. */
	HashMap slideshowSettings;
	/** Frame image URLs of the animation playing, or null. */
	ArrayList frameUrls;
	/**
	 * Index into frameUrls of the frame to show next.
	 */
	int currentFrame;
	ImageView imageView;
	ProgressBar spinner;
	final Handler handler = new Handler();
	final Runnable slideshowRunnable = new SlideshowRunnable(this);
	final UrlImageLoader imageLoader = new UrlImageLoader();
	int position;
	private TextView captionView;

	protected abstract int getItemCount();

	/** The image to show for the item. */
	protected abstract String getImageUrl(int position);

	protected abstract String getCaption(int position);

	/** The item's animation frame URLs, or null when it has none. */
	protected ArrayList getFrameUrls(int position) {
		return null;
	}

	/** The item's animation timing: Float "frameDuration" and "pauseDuration" in seconds. */
	protected HashMap getSlideshowSettings(int position) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaviewer);

		((TextView) findViewById(R.id.sidebarContentTitle)).setText(getIntent().getStringExtra("title"));

		imageView = (ImageView) findViewById(R.id.mediaViewerImageView);
		spinner = (ProgressBar) findViewById(R.id.mediaViewerProgressBar);
		captionView = (TextView) findViewById(R.id.mediaViewerCaption);

		imageView.setOnTouchListener(new SwipeTouchListener(new GestureDetector(this, new SwipeListener(this))));

		int count = getItemCount();
		if (count > 0) {
			// The index is clamped to the list; e.g. index 7 with 5 items shows item 4, and a
			// negative index shows item 0.
			showItem(Math.max(0, Math.min(getIntent().getIntExtra("index", 0), count - 1)));
		} else {
			// With no items nothing is shown, and the spinner is hidden.
			spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the item at newPosition: its animation when it has frames, else its image.
	 */
	final void showItem(int newPosition) {
		position = newPosition;
		// Stops the previous item's animation before this item is shown.
		handler.removeCallbacks(slideshowRunnable);
		captionView.setText(getCaption(position));

		frameUrls = getFrameUrls(position);
		if (frameUrls != null && frameUrls.size() > 0) {
			slideshowSettings = getSlideshowSettings(position);
			// An animation always starts again from its first frame.
			currentFrame = 0;
			handler.post(slideshowRunnable);
		} else {
			// An empty frame list counts as none, so onResume does not restart a slideshow for it.
			frameUrls = null;
			String url = getImageUrl(position);
			if (Strings.isValid(url)) {
				spinner.setVisibility(View.VISIBLE);
				imageLoader.loadWithCallback(url, imageView, this);
			} else {
				imageView.setImageBitmap(null);
				spinner.setVisibility(View.GONE);
			}
		}
	}

	/** Moves by one item; nothing happens past either end. */
	final void step(int delta) {
		// delta is +1 for the next item and -1 for the previous one.
		int next = position + delta;
		if (next >= 0 && next < getItemCount()) {
			showItem(next);
		}
	}

	@Override
	public void onImageLoaded() {
		spinner.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Frames stop while the screen is not in front.
		handler.removeCallbacks(slideshowRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (frameUrls != null) {
			// Removed before posting, so only one chain of frames runs.
			handler.removeCallbacks(slideshowRunnable);
			handler.post(slideshowRunnable);
		}
	}
}
