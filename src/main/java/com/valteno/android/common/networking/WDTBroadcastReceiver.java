package com.valteno.android.common.networking;

import android.content.BroadcastReceiver;

/**
 * WDTBroadcastReceiver is the abstract base class for broadcast receivers
 * used within this framework.
 */

public abstract class WDTBroadcastReceiver extends BroadcastReceiver {

}
