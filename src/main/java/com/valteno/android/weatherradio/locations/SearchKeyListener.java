/*
 * Runs a search with the trimmed text of the search field when Enter goes down.
 */
package com.valteno.android.weatherradio.locations;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {

    final WDTLocationSearchActivity activity;

    SearchKeyListener(WDTLocationSearchActivity activity_) {
        activity = activity_; 
    }
    
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        
        // It acts only on ACTION_DOWN, so the matching key-up does not start a second search.
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.locationSearcher.performSearch(activity.searchEditText.getText().toString().trim());
            handled = true;
        }
        
        // Other keys return false, so the EditText still handles normal typing.
        return handled;
    }
}
