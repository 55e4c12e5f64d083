package com.valteno.android.weatherradio.video;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;

/**
 * Moves videoView into the full-screen container and requests landscape. The spinner shows until
 * onPrepared seeks back to savedPosition.
 */
final class FullScreenToggleListener implements View.OnClickListener {
	final WDTMediaVideoListActivity activity;

	FullScreenToggleListener(WDTMediaVideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	/**
	 *
	 * Callback invoked when the user click on full screen button
	 * We move the video from the inline layout to the full screen layout
	 */
	public final void onClick(View v) {
		activity.fullScreen = true;
		activity.navBarFrame.setVisibility(View.GONE);
		activity.fullScreenLayout.setVisibility(View.VISIBLE);
		activity.fullScreenProgress.setVisibility(View.VISIBLE);
		activity.branding.setVisibility(View.VISIBLE);

		//Important - to keep track of the previous seek position
		activity.savedPosition = activity.videoView.getCurrentPosition();

		// Detaching from the old view parent

        ViewGroup group =
                (ViewGroup)activity.
                        findViewById(R.id.videoViewOuterLayout);
		// Must be removed from the inline parent before being added to the full-screen one, since
		// a view can only have one parent.
		group.removeView(activity.videoView);

		// Attaching videoView to the full screen parent
		group = (ViewGroup)activity.findViewById(R.id.videoViewFullScreenOuterLayout);
		group.addView(activity.videoView);

		//re-attach the video listeners
		activity.attachVideoListeners();
		// Landscape is requested only after the move; restoreInlineLayout switches back to
		// portrait.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
