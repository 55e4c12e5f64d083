/*
 * Timer task that makes its fragment fetch the outlook text again each time it fires.
 */
package com.valteno.android.weatherradio.spcoutlook;

import java.util.TimerTask;

final class OutlookRefreshTask extends TimerTask {
	final SpcOutlookFragment fragment;
	
	OutlookRefreshTask(SpcOutlookFragment frag) {
		super();
		
		fragment = frag;
	}
	
	@Override
	public final void run() {
		fragment.fetchOutlook();
	}
}
