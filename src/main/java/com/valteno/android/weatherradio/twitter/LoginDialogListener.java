/*
 * Login button of the rate-limit prompt: requests an authentication URL from the twitter manager,
 * which an AuthenticationHandler then opens, and closes the dialog.
 */
package com.valteno.android.weatherradio.twitter;

import android.content.DialogInterface;

final class LoginDialogListener implements DialogInterface.OnClickListener {
    final WDTTwitterActivity activity;

    LoginDialogListener(WDTTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.twitterManager.requestAuthUrl(new AuthenticationHandler(activity));
        dialog.dismiss();
    }
}
