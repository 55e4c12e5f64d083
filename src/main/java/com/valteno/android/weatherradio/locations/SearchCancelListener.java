/*
 * Handles cancelling the find-me dialog by stopping location updates and searches, then clearing
 * the dialog reference so dismissProgress will not dismiss it again.
 */
package com.valteno.android.weatherradio.locations;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnCancelListener {
    final FindMeClickListener owner;
    SearchCancelListener(FindMeClickListener owner_) { owner = owner_; }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.stopLocationUpdates();
        owner.activity.progressDialog = null;
    }
}
