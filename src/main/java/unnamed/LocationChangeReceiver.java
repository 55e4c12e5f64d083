/*
 * Keeps AlertsManager in step with location events received through the local broadcast manager
 * under three package-prefixed actions. A download status of 2 rebuilds the encoded saved-location
 * list and runs refreshAll only when that list differs. A current-tile change fetches alerts for
 * the new tile, and a location error caches the tracker's last exception under
 * currentLocationTile.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import java.util.ArrayList;
import java.util.Iterator;

final class LocationChangeReceiver extends BroadcastReceiver
{
    final AlertsManager manager;

    public LocationChangeReceiver(AlertsManager alertsManager)
    {
        this.manager = alertsManager;
    }

    /**
     * Any status other than 2 is ignored. The comparison uses order-sensitive ArrayList equality,
     * so the same locations in a new order still count as a change and trigger a full refresh.
     */
    private void handleLocationStatus(int status)
    {
        ArrayList newLocations;
        switch (status)
        {
        case 2:
            newLocations = new ArrayList();
            Iterator iterator = TargetPhoneLocationManager.getInstance().getLocations()
                    .iterator();
            while (iterator.hasNext())
            {
                WDTLocation wdtLocation = (WDTLocation) iterator.next();
                newLocations.add(LlgCoordinates.encodeLocation(wdtLocation));
            }

            if (!manager.locations.equals(newLocations))
            {
                manager.locations = newLocations;
                manager.refreshAll();
            }
            break;
        default:
            break;
        }
    }

    public final void register(Context context)
    {
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        // Action names carry the package name as a prefix, matching what onReceive compares
        // against; only broadcasts sent through LocalBroadcastManager reach this receiver.
        IntentFilter filter = new IntentFilter(packageName + ".locationDownloadStatus");
        filter.addAction(packageName + ".currentLocationTile");
        filter.addAction(packageName + ".lastError");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String pkgName = WDTBaseApplication.getInstance()
                .getPackageName();
        if (action.equals(pkgName + ".locationDownloadStatus"))
        {
            // A missing data extra defaults to 0, which handleLocationStatus ignores.
            handleLocationStatus(intent.getIntExtra("data", 0));
        }
        else if (action.equals(pkgName + ".currentLocationTile"))
        {
            String tileId = LocationTracker.getInstance().getTileId();
            if (tileId != null)
                manager.fetchAlerts(tileId, "currentLocationTile");
        }
        else if (action.equals(pkgName + ".lastError"))
        {
            synchronized (manager.alertsByLocation)
            {
                Exception e = LocationTracker.getInstance().getLastException();
                // No locationAlertsChanged broadcast is sent here; the stored exception makes
                // getAlertCountText return "!" and getAlertLevel return 2 for that key.
                if (e != null)
                    manager.alertsByLocation.put("currentLocationTile", e);
            }
        }
    }
}
