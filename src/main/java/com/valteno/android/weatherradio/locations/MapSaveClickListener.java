/*
 * Saves the place name the user typed when Save is pressed. A new location is added in full,
 * carrying the new name. An existing one is renamed by its phone number only if the text differs
 * from the stored name, and otherwise nothing is stored.
 */
package com.valteno.android.weatherradio.locations;

import android.view.View;

import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;

final class MapSaveClickListener implements View.OnClickListener {
    final WDTLocationMapActivity activity;
    MapSaveClickListener(WDTLocationMapActivity activity_) { activity = activity_; }
    
    @Override
    public final void onClick(View view) {
        TargetPhoneLocationManager locationStorageManager = TargetPhoneLocationManager.getInstance();

        String oldName = activity.location.getLocationName();
        String newName = activity.placeNameEdit.getText().toString();
        boolean nameChanged = !oldName.equals(newName);
        
        // The name is written to the in-memory location before either branch, so addLocation
        // receives the edited name.
        activity.location.setLocationName(newName);

        if (activity.isNewLocation) {
            locationStorageManager.addLocation(activity.location);
        } else if (nameChanged) {
            locationStorageManager.setLocationName(activity.location.getPhoneNumber(), newName);
        }
    }
}
