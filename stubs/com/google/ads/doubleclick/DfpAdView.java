// Stands in for the old Google AdMob / DFP SDK (com.google.ads), which is not on Maven. No ad
// server is asked: loading an ad shows a plain ad view, a coloured banner of the ad size that says
// "Advertisement" and the ad unit.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class DfpAdView extends RelativeLayout {
	private final String adUnitId;
	private final AdSize adSize;
	private TextView adText;

	public DfpAdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Later calls change nothing, whereas the SDK fetches a new ad on each loadAd.
		if (adText == null) {
			float density = getResources().getDisplayMetrics().density;
			adText = new TextView(getContext());
			adText.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
			adText.setTextColor(Color.WHITE);
			adText.setGravity(Gravity.CENTER);
			adText.setText("Advertisement: " + adUnitId);
			addView(adText, new RelativeLayout.LayoutParams((int) (adSize.getWidth() * density),
					(int) (adSize.getHeight() * density)));
		}
	}

	/** Drops the ad; the view shows nothing afterwards. */
	public void destroy() {
		removeAllViews();
		adText = null;
	}
}
