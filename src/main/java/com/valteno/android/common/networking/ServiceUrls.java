/*
 * Constant endpoint URLs. Each one picks between two hosts by BuildExpiry.adsEnabled when the
 * class is initialised. Most are format templates with one %s for String.format. The two current
 * media URLs choose between the general and the alternative media templates by the application's
 * name, so WDTBaseApplication.getInstance() must return an instance before this class is first
 * used.
 */
package com.valteno.android.common.networking;

import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.BuildExpiry;

public final class ServiceUrls {
	/**
	 * A true flag selects the first URL and false the second; every field in this class follows
	 * that pattern.
	 */
	public static final String masUrl = BuildExpiry.adsEnabled ? "http://app.example/MAS_ANDROID/mas_android" : "http://app-beta.example:8080/MAS_ANDROID/mas_android";
	
	public static final String scriptsUrl = BuildExpiry.adsEnabled ? "http://app.example/scripts" : "http://app-beta.example/scripts";
	
	/**
	 * Filled in with String.format, for example String.format(alertListUrl, value) puts value
	 * after TN=.
	 */
	public static final String alertListUrl = BuildExpiry.adsEnabled ? "http://feeds.example/feeds/mwr/alertlist?TN=%s" : "http://feeds-staging.example/feeds/mwr/alertlist?TN=%s";
	
	/**
	 * Supply the alert id to this url for a text blob of the alert
	 */
	public static final String alertTextUrl = BuildExpiry.adsEnabled ? "http://content.example/feeds/mwr/alerttext?ID=%s" : "http://feeds-staging.example/feeds/mwr/alerttext?ID=%s";
	
	/**
	 * Both branches give the same string, so the flag does not change this URL; %s is placed
	 * inside the file name.
	 */
	public static final String swodyUrl = BuildExpiry.adsEnabled ? "http://content.example/dataservices/mobile/KWNS/SWODY%s_latest.txt" : "http://content.example/dataservices/mobile/KWNS/SWODY%s_latest.txt";
	
	public static final String mediaAlertListUrl = BuildExpiry.adsEnabled ? "http://feeds.example/feeds/mwr/mediaalertlist.php?stationID=%s" : "http://feeds-staging.example/feeds/mwr/mediaalertlist.php?stationID=%s";
	
	/**
	 * Supply the media alert id to this url
	 */
	public static final String mediaAlertTextUrl = BuildExpiry.adsEnabled ? "http://content.example/feeds/mwr/mediaalerttext.php?alertID=%s" : "http://feeds-staging.example/feeds/mwr/mediaalerttext.php?alertID=%s";
	
	/**
	 * AlertFM only
	 */
	public static final String mediaAlertFmListUrl = BuildExpiry.adsEnabled ? "http://feeds.example/feeds/mwr/mediaalertfmlist.php?stationID=%s" : "http://feeds-staging.example/feeds/mwr/mediaalertfmlist.php?stationID=%s";
	
	/**
	 * Supply the media alert id to this url (AlertFM only)
	 */
	public static final String mediaAlertFmTextUrl = BuildExpiry.adsEnabled ? "http://content.example/feeds/mwr/mediaalertfmtext.php?alertID=%s" : "http://feeds-staging.example/feeds/mwr/mediaalertfmtext.php?alertID=%s";
	
	/**
	 * The app name is compared case-sensitively with the literal; any other name, including one
	 * that differs only in case, gets the general media URLs.
	 */
	public static final String currentMediaListUrl = WDTBaseApplication.getInstance().getAppName().equals("alertfm") ? mediaAlertFmListUrl : mediaAlertListUrl;
	public static final String currentMediaTextUrl = WDTBaseApplication.getInstance().getAppName().equals("alertfm") ? mediaAlertFmTextUrl : mediaAlertTextUrl;
}
