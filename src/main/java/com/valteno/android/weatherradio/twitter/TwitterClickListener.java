package com.valteno.android.weatherradio.twitter;

import android.view.View;

final class TwitterClickListener implements View.OnClickListener {
    final WDTTwitterActivity activity;

    TwitterClickListener(WDTTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
	/**
     * called when we do the following :
     * if we click on login button : we request the authentication url,
     * which is then opened to authenticate the user
     * if we click on a link button of the dialog : we open that link
     * and close the dialog
     */
    public final void onClick(View v) {
        // Any other view routed here is a URL button from the dialog, whose tag holds the URL set
        // in onListItemClick. The dialog closes after the link opens.
        if(v == activity.loginButton) {
            activity.twitterManager.requestAuthUrl(new AuthenticationHandler(activity));
        } else {
            String uri = v.getTag().toString();
            activity.openUrl(uri);
            activity.urlDialog.dismiss();
        }
    }

}
