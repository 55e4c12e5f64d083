/*
 * Fetches the outlook text for the day named by the fragment's tag and shows it in a scrolling
 * TextView. fetchOutlook starts a web request, and its OutlookResponseHandler writes outlookText
 * and calls updateText. refresh reuses text that is already loaded. onStart schedules an
 * OutlookRefreshTask, and onStop cancels its Timer.
 */
package com.valteno.android.weatherradio.spcoutlook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;

import java.util.Timer;

import unnamed.ResourceUtils;
import unnamed.TimeUtils;

/**
 * Shows the outlook text for one day and reloads it every ten minutes while the fragment is
 * between onStart() and onStop().
 */
public class SpcOutlookFragment extends Fragment {
	public static int fragmentViewId = 7779311;
	private TextView textView;
	String outlookText;
	private Timer refreshTimer;

	/**
	 * textView is null until onCreateView runs, so text that arrives earlier stays in outlookText
	 * until a later refresh shows it.
	 */
	final void updateText() {
		if (textView != null) {
			textView.setText(outlookText);
		}
	}

	final void fetchOutlook() {
		// Only the first fetch shows the loading string; later fetches leave the current text up
		// until the response replaces it.
		if (outlookText == null) {
			outlookText = ResourceUtils.getString2(R.string.getSPCOutlook);
			updateText();
		}
		// The tab tag ends with the day number
		String tag = getTag();
		// For the tag "Day 2", the last character "2" is formatted into the outlook URL.
		String day = tag.substring(tag.length() - 1);

		String url = String.format(ServiceUrls.swodyUrl, day);
		OutlookResponseHandler handler = new OutlookResponseHandler(this);

		WebRequest get = new WebRequest(url);
		get.executeWithHandler(handler);

	}

	public final void refresh() {
		if (outlookText != null) {
			// If we've done this fetch before
			// just reload with existing text
			updateText();
		} else {
			fetchOutlook();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
		// With no parent container, no view is built and null is returned.
		ScrollView layout = null;

		if (parent != null) {
			FragmentActivity activity = getActivity();

			// Create a new scroll view
			ScrollView scrollView = new ScrollView(activity);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			textView = new TextView(activity);

			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setTextColor(getResources().getColor(android.R.color.black));

			textView.setText(ResourceUtils.getString2(R.string.getSPCOutlook));
			textView.setId(fragmentViewId);

			scrollView.addView(textView);

			layout = scrollView;
		}
		return layout;
	}

	@Override
	public final void onStart() {
		super.onStart();

		// The first refresh runs ten minutes after start, then every ten minutes. A new Timer is
		// made on each start because a cancelled Timer cannot be reused.
		long delay = TimeUtils.millisPerMinute * 10;

		refreshTimer = new Timer();
		refreshTimer.schedule(new OutlookRefreshTask(this), delay, delay);
	}

	@Override
	public final void onStop() {
		super.onStop();
		refreshTimer.cancel();
	}

}
